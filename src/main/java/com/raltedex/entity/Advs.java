/*
 * Built from JSON exactly as HomeHeadImage is, with no extra fields.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 晒单列表轮播广告
public class Advs extends HomeHeadImage {
	public Advs(JSONObject jo) {
		super(jo);
	}
}
