package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltedex.RaltedexApplication;
import com.raltedex.o2o.xike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (Robolectric stands in for the Android host): starts the stub server, points
 * server_url at it, launches the manifest's launcher activity, waits for its first load and prints
 * what the screen shows. Run with `mvn -B test -Dtest=Launcher`; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		RaltedexApplication app = (RaltedexApplication) RuntimeEnvironment.getApplication();
		app.getConfig().setProperty("server_url", server.url());
		app.getConfig().setProperty("index_logo", server.base() + "/img/ff9900.png");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(main, intent).setup().get();
		ListView list = home.findViewById(R.id.list);
		ViewGroup flipper = home.findViewById(R.id.viewFlipper);
		for (long end = System.currentTimeMillis() + 10000; flipper.getChildCount() == 0 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("== " + main.getSimpleName() + " on " + server.url());
		System.out.println("title bar: " + texts(home.findViewById(R.id.title_bar)));
		System.out.println("carousel pictures: " + flipper.getChildCount());
		ListAdapter rows = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
			System.out.println("row: " + texts(rows.getView(i, null, list)));
		}
		server.stop();
	}

	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = texts(((ViewGroup) v).getChildAt(i));
			sb.append(sb.length() > 0 && t.length() > 0 ? " | " : "").append(t);
		}
		return sb.toString();
	}
}
