/*
 * Robolectric tests of the condition-memo, doctor-memo and meal screens. memoJob runs one add,
 * view, update and delete walk for either memo type, and the meal test does the same walk with
 * kind, menu and sugar mass. Further tests cover the meal kind filter, plus the empty-form alert
 * and voice input on each edit screen listed in EDITS. openFirst checks that an edit screen opened
 * from a row is in edit mode.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoMealScreensTest {

	/** Opens the first row of a list: the edit screen, in edit mode. */
	private static Activity openFirst(Activity list) throws Exception {
		Activity edit = openRow(list, 0);
		// Edit mode hides register and the date button and shows the date as a plain label, so a
		// stored record's date is visible but cannot be changed there.
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		assertEquals(View.GONE, edit.findViewById(R.id.btnDate).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lblDate).getVisibility());
		return edit;
	}

	/**
	 * Launcher -> input -> menu -> list -> input -> edit: add, see in the list and the history,
	 * open, update, delete; the history row goes with the record.
	 */
	private static void memoJob(int menuButton, Class<?> listClass) throws Exception {
		Activity history = launch();
		Activity menu = open(history, R.id.btnInput);
		Activity list = open(menu, menuButton);
		assertEquals(listClass, list.getClass());
		// Memo lists have no kind filter: spnKind is GONE.
		assertEquals(View.GONE, list.findViewById(R.id.spnKind).getVisibility());

		Activity edit = open(list, R.id.btnInput);
		type(edit, R.id.txtContent, "頭痛");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).toString(), rows(list).get(0).contains("頭痛"));

		edit = openFirst(list);
		assertEquals("頭痛", text(edit, R.id.txtContent));
		// type replaces the field's whole text, so the update writes the new memo rather than
		// appending to the old one.
		type(edit, R.id.txtContent, "頭痛が治まった");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		assertTrue(rows(list).get(0).contains("頭痛が治まった"));
		click(menu, R.id.btnBack);
		returnTo(history, menu);
		// The launcher's history reloads after the menu returns, showing the updated memo text.
		assertTrue(rows(history).get(0).contains("頭痛が治まった"));

		deleteFirstRecord(history, menu, list);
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
		Activity menu = open(history, R.id.btnInput);
		Activity list = open(menu, R.id.btnMeal);
		idle();
		Activity edit = open(list, R.id.btnInput);
		// Kind position 1 shows as "昼食" in the list row, and the sugar mass is shown as "60" with
		// the unit "g" as a separate text.
		select(edit, R.id.spnKind, 1);
		type(edit, R.id.txtMenu, "うどん");
		type(edit, R.id.txtSugarMass, "60");
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		List<String> row = rows(list).get(0);
		assertTrue(row.toString(), row.containsAll(Arrays.asList("昼食", "うどん", "60", "g")));

		edit = openFirst(list);
		assertEquals("昼食", spinner(edit, R.id.spnKind).getSelectedItem());
		assertEquals("60", text(edit, R.id.txtSugarMass));
		type(edit, R.id.txtMenu, "きつねうどん");
		// Clearing the sugar mass on update removes the stored amount: the row then has no "60",
		// so an empty field does not keep the old value.
		type(edit, R.id.txtSugarMass, "");
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		row = rows(list).get(0);
		assertTrue(row.toString(), row.contains("きつねうどん") && !row.contains("60"));
		click(menu, R.id.btnBack);
		returnTo(history, menu);
		assertTrue(rows(history).get(0).containsAll(Arrays.asList("昼食", "きつねうどん")));

		deleteFirstRecord(history, menu, list);
	}

	@Test
	public void mealKindSpinnerFiltersTheList() throws Exception {
		addRecord("t_meal", 7, DAY, 8 * HOUR, "MEAL_DETAIL", "パン", "MEAL_KIND", 1);
		addRecord("t_meal", 7, DAY, 12 * HOUR, "MEAL_DETAIL", "うどん", "MEAL_KIND", 2);
		Activity list = start(new Intent(app(), MealListActivity.class));
		idle();
		assertEquals(2, rows(list).size());
		// On the list's spinner, position 2 keeps only the MEAL_KIND 2 record (shown as 昼食) and
		// position 0 shows both records again.
		select(list, R.id.spnKind, 2);
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).containsAll(Arrays.asList("昼食", "うどん")));
		select(list, R.id.spnKind, 0);
		assertEquals(2, rows(list).size());
	}

	/**
	 * Each row gives an edit activity, the id of its voice-input button and the text field the
	 * recognised text goes to. The memo screens use btnAdioInput and the meal screen
	 * btnAudioInput.
	 */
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
			// With nothing typed, register raises the "入力されていません" alert instead of storing a
			// record.
			assertAlert("入力されていません", edit);
		}
	}

	@Test
	public void voiceInputLandsInTheTextField() throws Exception {
		for (Object[] e : EDITS) {
			Activity edit = start(new Intent(app(), (Class<?>) e[0]));
			click(edit, (Integer) e[1]);
			// The voice button starts a speech-recognition activity; the shadow records that
			// intent without running it, so the test can answer it.
			Intent asked = shadowOf(edit).getNextStartedActivity();
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
			// the recogniser's guesses for one utterance, best first
			Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
					new ArrayList<String>(Arrays.asList("朝はパン", "朝 は パン")));
			// Two guesses are returned with RESULT_OK. The assertion below requires that only the
			// first, "朝はパン", lands in the field and the spaced variant does not.
			shadowOf(edit).receiveResult(asked, Activity.RESULT_OK, heard);
			// The class name is the assertion message, so a failure names the screen.
			assertEquals(e[0].toString(), "朝はパン", text(edit, (Integer) e[2]));
		}
	}
}
