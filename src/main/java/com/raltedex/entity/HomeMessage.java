/*
 * A home list entry with a title, a brief and an image address, each an empty string when its key
 * is missing.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 首页列表项
public class HomeMessage {
	private String title, brief, img;

	public HomeMessage(JSONObject jo) {
		title = jo.optString("title");
		brief = jo.optString("brief");
		img = jo.optString("img");
	}

	public String getTitle() { return title; }
	public String getBrief() { return brief; }
	public String getImg() { return img; }
}
