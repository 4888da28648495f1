/*
 * Holds one shared picture's id, image address and pixel size from JSON; FWThumbsView scales tiles
 * by width and height, and a missing size reads as 0.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 晒单缩略图: 图片及其像素尺寸
public class PictureShareItem {
	private int share_id, width, height;
	private String img;

	public PictureShareItem(JSONObject jo) {
		share_id = jo.optInt("share_id");
		img = jo.optString("img");
		width = jo.optInt("width");
		height = jo.optInt("height");
	}

	public int getShare_id() { return share_id; }
	public String getImg() { return img; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
}
