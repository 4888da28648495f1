/*
 * One item from a goods, group-buy or voucher list, built from a JSON object. Prices arrive
 * already formatted as strings and are kept as they are; a missing key gives an empty string or 0.
 */
package com.raltedex.entity;

import org.json.JSONObject;

// 商品 / 团购 / 代金券
public class Goods {
	private String goods_id, title, goods_brief, image, cur_price_format, ori_price_format, address;
	private int buy_count, distance;

	public Goods(JSONObject jo) {
		// goods_id stays a string, unlike the numeric ids in Events and HomeHeadImage.
		goods_id = jo.optString("goods_id");
		title = jo.optString("title");
		goods_brief = jo.optString("goods_brief");
		image = jo.optString("image");
		cur_price_format = jo.optString("cur_price_format");
		ori_price_format = jo.optString("ori_price_format");
		buy_count = jo.optInt("buy_count");
		distance = jo.optInt("distance");
		address = jo.optString("address");
	}

	public String getGoods_id() { return goods_id; }
	public String getTitle() { return title; }
	public String getGoods_brief() { return goods_brief; }
	public String getImage() { return image; }
	public String getCur_price_format() { return cur_price_format; }
	public String getOri_price_format() { return ori_price_format; }
	public int getBuy_count() { return buy_count; }
	public int getDistance() { return distance; }
	public String getAddress() { return address; }
}
