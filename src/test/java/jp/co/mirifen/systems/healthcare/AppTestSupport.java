package jp.co.mirifen.systems.healthcare;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.mirifen.systems.healthcare.dao.BaseDao;
import jp.co.mirifen.systems.healthcare.util.DateUtil;

/** Helpers shared by the screen tests: the app's launch, its DAOs and what a screen shows. */
public final class AppTestSupport {

	/** Today's date as the app stores it in TARGET_DT. */
	public static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	/** An hour in milliseconds. */
	public static final long HOUR = 3600000L;
	/** A day in milliseconds. */
	public static final long D = 24 * HOUR;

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

	/** Runs what the main looper has posted, such as a spinner's selection. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a view of the screen and runs what the click posted. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** Clicks a button and starts the screen it asked for. */
	public static <T extends Activity> T open(Activity from, int buttonId) throws ClassNotFoundException {
		click(from, buttonId);
		return next(from);
	}

	/** Taps a row of the screen's list and starts the screen it asks for. */
	public static <T extends Activity> T openRow(Activity activity, int position) throws ClassNotFoundException {
		ListView list = (ListView) activity.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return next(activity);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	public static void returnTo(Activity parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	/** Types a text into an edit field. */
	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text a field of the screen shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A spinner of the screen. */
	public static Spinner spinner(Activity activity, int id) {
		return (Spinner) activity.findViewById(id);
	}

	/** Selects a spinner position and runs the listener it posts. */
	public static void select(Activity activity, int id, int position) {
		spinner(activity, id).setSelection(position);
		idle();
	}

	/** A change of the graph screen's kind, of its term and of its date each asks its chart to draw again. */
	public static void assertRedrawnOnKindTermAndDate(Activity graph) {
		View chart = ((ViewGroup) graph.findViewById(R.id.llyGraph)).getChildAt(0);
		shadowOf(chart).clearWasInvalidated();
		select(graph, R.id.spnKind, 1);
		assertTrue("kind", shadowOf(chart).wasInvalidated());
		shadowOf(chart).clearWasInvalidated();
		select(graph, R.id.spnTerm, 1);
		assertTrue("term", shadowOf(chart).wasInvalidated());
		shadowOf(chart).clearWasInvalidated();
		click(graph, R.id.btnDate);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2020, 0, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue("date", shadowOf(chart).wasInvalidated());
	}

	/** The latest alert says the message; the screen stays open. */
	public static void assertAlert(String message, Activity screen) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		assertFalse(screen.isFinishing());
	}

	/** Deletes the edit screen's record: its delete button, then yes on the confirmation. */
	public static void delete(Activity edit) {
		click(edit, R.id.btnDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the list's first record and deletes it: the list, then the launcher's history, show none. */
	public static void deleteFirstRecord(Activity history, Activity menu, Activity list) throws ClassNotFoundException {
		Activity edit = openRow(list, 0);
		delete(edit);
		returnTo(list, edit);
		assertEquals(0, rows(list).size());
		returnTo(history, menu);
		assertEquals(0, rows(history).size());
	}

	/** The visible texts of each row of the screen's list, after the row's leading date. */
	public static List<List<String>> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> t = texts(list.getAdapter().getView(i, null, list));
			out.add(t.subList(1, t.size()));
		}
		return out;
	}

	/** Row position's texts, bound onto the view that showed row shownFirst, as a scrolled list reuses it. */
	public static List<String> reusedRow(Activity activity, int position, int shownFirst) {
		ListView list = (ListView) activity.findViewById(R.id.list);
		View view = list.getAdapter().getView(shownFirst, null, list);
		List<String> t = texts(list.getAdapter().getView(position, view, list));
		return t.subList(1, t.size());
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
