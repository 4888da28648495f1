/*
 * Checks JSONReader.readJSON against the index request. GET and POST both return four adverts, and
 * the call returns null for a PNG body or when the network reports disconnected.
 */
package com.raltedex.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltedex.activity.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class JSONReaderTest extends AppTestBase {
	private static final String REQ = "{\"act\":\"index\",\"city_id\":1}";

	@Test
	public void getAndPostSendRequest() throws Exception {
		for (boolean post : new boolean[] {false, true})
			assertEquals(4, JSONReader.readJSON(app, server.url(), REQ, post).getJSONArray("advs").length());
	}

	@Test
	public void nullWhenNotJsonOrOffline() {
		assertNull(JSONReader.readJSON(app, server.base() + "/img/ff0000.png", "", false));
		// A disconnected WiFi network info makes the call return null, even though the same URL
		// and request gave JSON in the other test.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertNull(JSONReader.readJSON(app, server.url(), REQ, true));
	}
}
