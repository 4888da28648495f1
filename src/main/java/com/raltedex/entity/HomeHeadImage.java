/*
 * A home carousel entry parsed from one JSON object, also used by Advs. Every scalar key is
 * optional and gives 0 or an empty string when absent; tags is read as an array of strings.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 首页轮播图
public class HomeHeadImage {
	private String img, url, cate_name;
	private int type, id, cid, count, share_id, cate_id, data_id;
	/**
	 * Created empty, so getTags never returns null; the getter returns this same list.
	 */
	private List<String> tags = new ArrayList<String>();

	public HomeHeadImage(JSONObject jo) {
		img = jo.optString("img");
		type = jo.optInt("type");
		id = jo.optInt("id");
		JSONArray ja = jo.optJSONArray("tags");
		// The null check sits in the loop condition, so an absent tags array leaves the list
		// empty.
		for (int i = 0; ja != null && i < ja.length(); i++)
			tags.add(ja.optString(i));
		cid = jo.optInt("cid");
		count = jo.optInt("count");
		url = jo.optString("url");
		share_id = jo.optInt("share_id");
		cate_id = jo.optInt("cate_id");
		cate_name = jo.optString("cate_name");
		data_id = jo.optInt("data_id");
	}

	public String getImg() { return img; }
	public int getType() { return type; }
	public int getId() { return id; }
	public List<String> getTags() { return tags; }
	public int getCid() { return cid; }
	public int getCount() { return count; }
	public String getUrl() { return url; }
	public int getShare_id() { return share_id; }
	public int getCate_id() { return cate_id; }
	public String getCate_name() { return cate_name; }
	public int getData_id() { return data_id; }
}
