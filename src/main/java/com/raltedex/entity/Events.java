/*
 * One event item built from a JSON object. A missing key gives 0 for numbers or an empty string
 * for text, so partial data never makes construction fail.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 活动
public class Events {
	private int id, distance;
	private String name, brief, date_time, address;

	public Events(JSONObject jo) {
		id = jo.optInt("id");
		name = jo.optString("name");
		brief = jo.optString("brief");
		date_time = jo.optString("date_time");
		distance = jo.optInt("distance");
		address = jo.optString("address");
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public String getBrief() { return brief; }
	public String getDate_time() { return date_time; }
	public int getDistance() { return distance; }
	public String getAddress() { return address; }
}
