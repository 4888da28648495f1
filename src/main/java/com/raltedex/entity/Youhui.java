/*
 * Holds one coupon read from a JSON object: id, title, brief, image address, distance and address.
 * Absent keys become empty strings or a distance of 0. JSONReader.jsonToListYouhui builds lists of
 * these.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 优惠券
public class Youhui {
	private String yh_id, title, brief, image, address;
	private int distance;

	public Youhui(JSONObject jo) {
		yh_id = jo.optString("yh_id");
		title = jo.optString("title");
		brief = jo.optString("brief");
		image = jo.optString("image");
		distance = jo.optInt("distance");
		address = jo.optString("address");
	}

	public String getYh_id() { return yh_id; }
	public String getTitle() { return title; }
	public String getBrief() { return brief; }
	public String getImage() { return image; }
	public int getDistance() { return distance; }
	public String getAddress() { return address; }
}
