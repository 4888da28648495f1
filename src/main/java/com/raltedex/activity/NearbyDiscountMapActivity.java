/*
 * Lets the user edit a centre latitude, longitude and address, prefilled from the application's
 * current values. It returns them with result code 1, together with a box spanning 0.2 degrees on
 * each side of the centre and a fixed zoom level of 15.
 */
package com.raltedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raltedex.o2o.xike.R;

// 地图的简易替身: 不画地图, 只编辑中心点的经纬度和地址, 确定后返回 NearbyDiscountActivity 读取的范围
public class NearbyDiscountMapActivity extends BaseActivity {
	private EditText latitude, longitude, address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_stand_in);
		latitude = (EditText) findViewById(R.id.latitude);
		longitude = (EditText) findViewById(R.id.longitude);
		address = (EditText) findViewById(R.id.address);
		latitude.setText(String.valueOf(raltedexApp.latitude));
		longitude.setText(String.valueOf(raltedexApp.longitude));
		address.setText(raltedexApp.curAddr);
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields must hold numbers; Double.parseDouble throws on empty or other text.
				double lat = Double.parseDouble(latitude.getText().toString());
				double lng = Double.parseDouble(longitude.getText().toString());
				Intent intent = new Intent();
				// Example: latitude 30.0 and longitude 120.0 give top 30.2, bottom 29.8, left
				// 119.8 and right 120.2.
				intent.putExtra("latitude_top", lat + 0.2);
				intent.putExtra("latitude_bottom", lat - 0.2);
				intent.putExtra("longitude_left", lng - 0.2);
				intent.putExtra("longitude_right", lng + 0.2);
				intent.putExtra("latitude", lat);
				intent.putExtra("longitude", lng);
				intent.putExtra("addr", address.getText().toString());
				intent.putExtra("zoom_level", 15);
				// The result code is 1, not RESULT_OK (which is -1), so the receiver has to match
				// on 1.
				setResult(1, intent);
				finish();
			}
		});
	}
}
