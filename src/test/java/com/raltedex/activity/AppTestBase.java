/*
 * Base for the screen tests: starts one stub server per test class, points the application's
 * server_url and index_logo at it before every test, and offers helpers that start a screen and
 * wait for its background task. Tests may switch server_url to extra loopback servers made by
 * replying, which are stopped with the stub server after the class. Helpers read the UI back as
 * text: rows and header flatten list views, and texts joins visible TextViews with |.
 */
package com.raltedex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.RaltedexApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server for each test class and points the app at it; waits for screens' tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;
	/**
	 * Static so the class-level teardown can stop every extra server made by any test in the
	 * class.
	 */
	private static List<HttpServer> others = new ArrayList<HttpServer>();
	protected RaltedexApplication app;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
		server.proxyParcelTracking();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		for (HttpServer h : others) {
			h.stop(0);
		}
	}

	/** A server URL whose every reply is body: "{}" lacks the keys a screen reads, non-JSON reads as no reply. */
	protected static String replying(String body) throws IOException {
		// Port 0 takes a free ephemeral port on loopback; the real port is read back below for the
		// URL.
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		h.createContext("/", x -> {
			byte[] b = body.getBytes("UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		h.start();
		others.add(h);
		// The context at / answers every path, including /server.
		return "http://127.0.0.1:" + h.getAddress().getPort() + "/server";
	}

	protected void serve(String url) {
		// Screens started afterwards read this setting, so a test can switch servers between
		// starts.
		app.getConfig().setProperty("server_url", url);
	}

	@Before
	public void pointApp() {
		// Robolectric creates a fresh application for each test, so the settings are applied again
		// each time.
		app = (RaltedexApplication) RuntimeEnvironment.getApplication();
		app.getConfig().setProperty("server_url", server.url());
		app.getConfig().setProperty("index_logo", server.base() + "/img/ff9900.png");
	}

	protected void login() {
		app.setUserInfo(1, "demo@xike.com", "123456", 1);
	}

	/** Creates, starts and resumes the screen, then waits for its first task. */
	protected <T extends BaseActivity> T start(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start and resume before the first settle.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle(a);
		return a;
	}

	protected <T extends BaseActivity> T start(Class<T> cls) {
		return start(cls, new Intent(app, cls));
	}

	/** Runs the main looper until the screen's current task has finished. */
	protected void settle(BaseActivity a) {
		// Done when no task was started or the current one has finished; the screen's currentTask
		// field is read directly.
		waitFor(() -> a.currentTask == null || a.currentTask.getStatus() == AsyncTask.Status.FINISHED);
	}

	protected static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs main-looper messages posted since the last check, such as AsyncTask
			// results and image callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				break;
			}
			// Fails the test after ten seconds instead of hanging.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more pass runs anything posted by the finishing task itself.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen started, by anyone. */
	protected Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static <T extends View> T find(Activity a, int id) {
		return a.findViewById(id);
	}

	/** The text of every TextView in the rows of a list, one string a row. */
	protected static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Starts after the header views so only data rows are read; each row is built fresh with
		// no convert view.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			rows.add(texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The pull-to-refresh header: 正在刷新... until the load ends. */
	protected static String header(ListView list) {
		// Position 0 is the list's header view.
		return texts(list.getAdapter().getView(0, null, list));
	}

	protected static String texts(View v) {
		if (v instanceof TextView) {
			// Hidden TextViews count as empty, so the text matches what the user sees.
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			// Joins non-empty parts with |: a title A, a hidden brief and a price ¥88 give A|¥88.
			// Leaves that are not TextViews, such as images, add nothing.
			sb.append(sb.length() > 0 && t.length() > 0 ? "|" : "").append(t);
		}
		return sb.toString();
	}
}
