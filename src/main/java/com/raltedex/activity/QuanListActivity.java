/*
 * Reuses CateListActivity's list, loading and tap handling for the current city's business areas,
 * and opens YouhuiListActivity with quan_id and quan_name.
 */
package com.raltedex.activity;

import android.content.Intent;

import com.raltedex.entity.FHashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 商圈选择: 点击后带 quan_id/quan_name 打开优惠券列表
public class QuanListActivity extends CateListActivity {
	@Override
	protected String getPickTitle() {
		return "选择商圈";
	}

	@Override
	protected void putRequest(JSONObject req) throws JSONException {
		// Replaces the parent's keys entirely, so no cate_type is sent.
		req.put("act", "quanlist");
		req.put("city_id", raltedexApp.getCurCityId());
	}

	@Override
	protected Intent pick(FHashMap quan) {
		Intent intent = new Intent(this, YouhuiListActivity.class);
		intent.putExtra("quan_id", Integer.parseInt(quan.get("id").toString()));
		intent.putExtra("quan_name", quan.get("name").toString());
		return intent;
	}
}
