package jp.co.mirifen.systems.healthcare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import jp.co.mirifen.systems.healthcare.dao.BaseDao;

/** Helpers shared by the screen tests: the app's launch, its DAOs and what a screen shows. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static HealthCareApplication app() {
		return (HealthCareApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the activity the manifest names as MAIN/LAUNCHER, as the launcher does. */
	public static Activity launch() throws ClassNotFoundException {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** Starts the activity an intent names, through resume. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** Starts the next activity the given one asked for. */
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start(intent);
	}

	/** Adds a record and its history row as an edit screen does; returns the record id. */
	public static long addRecord(String table, int tableType, long date, long time, Object... columnsAndValues) {
		BaseDao dao = app().getDao(jp.co.mirifen.systems.healthcare.dao.SendDao.class);
		ContentValues values = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object v = columnsAndValues[i + 1];
			String k = (String) columnsAndValues[i];
			if (v == null) values.putNull(k);
			else if (v instanceof Integer) values.put(k, (Integer) v);
			else if (v instanceof Long) values.put(k, (Long) v);
			else if (v instanceof Double) values.put(k, (Double) v);
			else values.put(k, v.toString());
		}
		values.put("TARGET_DT", date);
		values.put("TARGET_TM", time);
		long id = dao.insert(table, values);
		ContentValues history = new ContentValues();
		history.put("TABLE_TYPE", tableType);
		history.put("TABLE_ID", id);
		history.put("DATE", date);
		history.put("TIME", time);
		dao.historyTableInsert(history);
		return id;
	}

	/** The texts of every visible TextView below a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.length() > 0) {
				out.add(t.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
