package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.addRecord;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.app;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.launch;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.next;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.start;
import static jp.co.mirifen.systems.healthcare.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.util.DateUtil;

@RunWith(RobolectricTestRunner.class)
public class MemoMealScreensTest {

	private static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	private static final long HOUR = 3600000L;

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		idle();
	}

	private static List<List<String>> rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		List<List<String>> out = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	/** Opens the first row of a list and returns the edit screen it starts. */
	private static Activity openFirst(Activity list) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.list);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity edit = next(list);
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.btnDate).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lblDate).getVisibility());
		return edit;
	}

	private static void confirmDelete(Activity edit) {
		click(edit, R.id.btnDelete);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(edit.isFinishing());
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Launcher -> input -> menu -> list -> input -> edit: add, see in the list and the history,
	 * open, update, delete; the history row goes with the record.
	 */
	private static void memoJob(int menuButton, Class<?> listClass) throws Exception {
		Activity history = launch();
		click(history, R.id.btnInput);
		Activity menu = next(history);
		click(menu, menuButton);
		Activity list = next(menu);
		assertEquals(listClass, list.getClass());
		assertEquals(View.GONE, list.findViewById(R.id.spnKind).getVisibility());

		click(list, R.id.btnInput);
		Activity edit = next(list);
		set(edit, R.id.txtContent, "頭痛");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).toString(), rows(list).get(0).contains("頭痛"));

		edit = openFirst(list);
		assertEquals("頭痛", text(edit, R.id.txtContent));
		set(edit, R.id.txtContent, "頭痛が治まった");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		assertTrue(rows(list).get(0).contains("頭痛が治まった"));
		returnTo(history, menu);
		assertTrue(rows(history).get(0).contains("頭痛が治まった"));

		edit = openFirst(list);
		confirmDelete(edit);
		returnTo(list, edit);
		assertEquals(0, rows(list).size());
		returnTo(history, menu);
		assertEquals(0, rows(history).size());
	}

	@Test
	public void conditionMemoAddUpdateDeleteFromLauncher() throws Exception {
		memoJob(R.id.btnHealthSymptoms, HealthSymptomsListActivity.class);
	}

	@Test
	public void doctorMemoAddUpdateDeleteFromLauncher() throws Exception {
		memoJob(R.id.btnDoctorMemo, DoctorMemoListActivity.class);
	}

	@Test
	public void mealAddUpdateDeleteFromLauncher() throws Exception {
		Activity history = launch();
		click(history, R.id.btnInput);
		Activity menu = next(history);
		click(menu, R.id.btnMeal);
		Activity list = next(menu);
		idle();
		click(list, R.id.btnInput);
		Activity edit = next(list);
		((Spinner) edit.findViewById(R.id.spnKind)).setSelection(1);
		set(edit, R.id.txtMenu, "うどん");
		set(edit, R.id.txtSugarMass, "60");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		List<String> row = rows(list).get(0);
		assertTrue(row.toString(), row.containsAll(Arrays.asList("昼食", "うどん", "60", "g")));

		edit = openFirst(list);
		assertEquals("昼食", ((Spinner) edit.findViewById(R.id.spnKind)).getSelectedItem());
		assertEquals("60", text(edit, R.id.txtSugarMass));
		set(edit, R.id.txtMenu, "きつねうどん");
		set(edit, R.id.txtSugarMass, "");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		row = rows(list).get(0);
		assertTrue(row.toString(), row.contains("きつねうどん") && !row.contains("60"));
		returnTo(history, menu);
		assertTrue(rows(history).get(0).containsAll(Arrays.asList("昼食", "きつねうどん")));

		edit = openFirst(list);
		confirmDelete(edit);
		returnTo(list, edit);
		assertEquals(0, rows(list).size());
		returnTo(history, menu);
		assertEquals(0, rows(history).size());
	}

	@Test
	public void mealKindSpinnerFiltersTheList() throws Exception {
		addRecord("t_meal", 7, DAY, 8 * HOUR, "MEAL_DETAIL", "パン", "MEAL_KIND", 1);
		addRecord("t_meal", 7, DAY, 12 * HOUR, "MEAL_DETAIL", "うどん", "MEAL_KIND", 2);
		Activity list = start(new Intent(app(), MealListActivity.class));
		idle();
		assertEquals(2, rows(list).size());
		Spinner kind = (Spinner) list.findViewById(R.id.spnKind);
		kind.setSelection(2);
		idle();
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).containsAll(Arrays.asList("昼食", "うどん")));
		kind.setSelection(0);
		idle();
		assertEquals(2, rows(list).size());
	}

	private static final Object[][] EDITS = {
			{ HealthSymptomsEditActivity.class, R.id.btnAdioInput, R.id.txtContent },
			{ DoctorMemoEditActivity.class, R.id.btnAdioInput, R.id.txtContent },
			{ MealEditActivity.class, R.id.btnAudioInput, R.id.txtMenu },
	};

	@Test
	public void emptyFormShowsNoInputAlert() throws Exception {
		for (Object[] e : EDITS) {
			Activity edit = start(new Intent(app(), (Class<?>) e[0]));
			click(edit, R.id.btnRegist);
			assertEquals(e[0].toString(), "入力されていません",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(edit.isFinishing());
		}
	}

	@Test
	public void voiceInputLandsInTheTextField() throws Exception {
		for (Object[] e : EDITS) {
			Activity edit = start(new Intent(app(), (Class<?>) e[0]));
			click(edit, (Integer) e[1]);
			Intent asked = shadowOf(edit).getNextStartedActivity();
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
			Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
					new ArrayList<String>(Arrays.asList("朝は", "パン")));
			shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, heard);
			assertEquals(e[0].toString(), "朝はパン", text(edit, (Integer) e[2]));
		}
	}
}
