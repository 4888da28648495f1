/*
 * A business entry from one JSON object. Missing text keys give empty strings, and a missing
 * distance gives 0, which showDistance hides.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 商家
public class Merchant {
	private String name, address, tel;
	private int distance;

	public Merchant(JSONObject jo) {
		name = jo.optString("name");
		address = jo.optString("address");
		tel = jo.optString("tel");
		distance = jo.optInt("distance");
	}

	public String getName() { return name; }
	public String getAddress() { return address; }
	public String getTel() { return tel; }
	public int getDistance() { return distance; }
}
