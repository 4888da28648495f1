/*
 * Holds one nearby user read from a JSON object; absent keys give empty strings and a distance of
 * 0, as optString and optInt do.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 附近的用户
public class NearByUser {
	private String user_name, avatar;
	private int distance;

	public NearByUser(JSONObject jo) {
		user_name = jo.optString("user_name");
		avatar = jo.optString("avatar");
		distance = jo.optInt("distance");
	}

	public String getUser_name() { return user_name; }
	public String getAvatar() { return avatar; }
	public int getDistance() { return distance; }
}
