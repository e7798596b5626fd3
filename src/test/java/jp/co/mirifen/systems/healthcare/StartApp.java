package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.mirifen.systems.healthcare.stubs.BlogStandIn;
import jp.co.mirifen.systems.healthcare.stubs.PhotoStandIn;

/**
 * Starts the app in its host: Robolectric opens the activity that the manifest names as
 * MAIN/LAUNCHER and this prints what the screen shows. Run it with the command in README.md.
 * The blog and the photo service are stand-ins on 127.0.0.1 (stubs/), started first; the
 * property healthcare.google.base points the app's sign-in and photo addresses at the latter.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BlogStandIn blog = new BlogStandIn();
		PhotoStandIn photo = new PhotoStandIn("me@example.com", "secret", 1, 100);
		System.setProperty("healthcare.google.base", photo.base());
		System.out.println("blog stand-in: " + blog.url() + ", photo stand-in: " + photo.base() + " (me@example.com / secret)");
		Activity activity = AppTestSupport.launch();
		System.out.println("== " + activity.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
		System.out.println("buttons: " + visible(activity, R.id.btnInput, R.id.btnSendData, R.id.btnSetting));
		System.out.println("latest: " + AppTestSupport.texts(activity.findViewById(R.id.llyNewBase1))
				+ " " + AppTestSupport.texts(activity.findViewById(R.id.llyNewBase2)));
		ListView list = (ListView) activity.findViewById(R.id.list);
		System.out.println("history: " + list.getAdapter().getCount() + " rows");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + AppTestSupport.texts(list.getAdapter().getView(i, null, list)));
		}
	}

	private static String visible(Activity activity, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			View v = activity.findViewById(id);
			if (v.getVisibility() == View.VISIBLE) {
				sb.append('[').append(((android.widget.TextView) v).getText()).append("] ");
			}
		}
		return sb.toString().trim();
	}
}
