/*
 * Robolectric tests of the insulin screens. One test walks a dose from the launcher through add,
 * update and delete. One checks the graph's plotted values for one time slot over two terms, and
 * the slot the graph hands back to the list. One checks that each insulin name and amount offered
 * on the edit screen survives conversion to its stored form and back. Screens are chained with
 * open and returnTo, so each result reaches the screen that opened it.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.draw.PlottedChart;
import jp.co.mirifen.systems.healthcare.util.HealthUtil;

@RunWith(RobolectricTestRunner.class)
public class InsulinScreensTest {

	@Test
	public void doseIsAddedShownUpdatedAndDeletedFromTheLauncher() throws Exception {
		Activity history = launch();
		Activity menu = open(history, R.id.btnInput);
		Activity list = open(menu, R.id.btnInsulin);

		Activity edit = open(list, R.id.btnInput);
		// The later row check depends on these array positions. Slot 1 is asserted to show "昼",
		// type 5 "30R、3/7", amount 11 "12", and later amount 19 "20".
		select(edit, R.id.spnInsulinTime, 1);
		select(edit, R.id.spnInsuline, 5);
		select(edit, R.id.spnAmount, 11);
		click(edit, R.id.btnRegist);
		returnTo(list, edit);
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).containsAll(Arrays.asList("昼", "30R、3/7", "12")));

		edit = openRow(list, 0);
		assertEquals("30R、3/7", spinner(edit, R.id.spnInsuline).getSelectedItem());
		assertEquals("12", spinner(edit, R.id.spnAmount).getSelectedItem());
		assertEquals(1, spinner(edit, R.id.spnInsulinTime).getSelectedItemPosition());
		// Opened from a row, the edit screen is in update mode, so its register button is GONE.
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		select(edit, R.id.spnAmount, 19);
		click(edit, R.id.btnUpdate);
		returnTo(list, edit);
		assertTrue(rows(list).get(0).contains("20"));
		click(menu, R.id.btnBack);
		// Backing out of the menu returns to the launcher, whose history then holds the updated
		// amount 20.
		returnTo(history, menu);
		assertEquals(1, rows(history).size());
		assertTrue(rows(history).get(0).containsAll(Arrays.asList("昼", "30R、3/7", "20")));

		deleteFirstRecord(history, menu, list);
	}

	@Test
	public void graphPlotsTheSlotOverTheTermAndHandsTheSlotBackToTheList() throws Exception {
		// Three doses sit in slot 1 (today, 3 days ago, 20 days ago) and one in slot 0 yesterday.
		// Selecting slot 1 must drop the slot-0 dose from both the graph and the list.
		addRecord("t_insulin", 8, DAY, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 14, "INSULIN_TIME", 1);
		addRecord("t_insulin", 8, DAY - 3 * D, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 10, "INSULIN_TIME", 1);
		addRecord("t_insulin", 8, DAY - 20 * D, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 30, "INSULIN_TIME", 1);
		addRecord("t_insulin", 8, DAY - D, 0, "INSULIN_TYPE", 80, "INSULIN_AMOUNT", 40, "INSULIN_TIME", 0);
		Activity list = start(new Intent(app(), InsulinListActivity.class).putExtra("date", DAY));
		assertEquals(4, rows(list).size());

		Activity graph = open(list, R.id.btnGraph);
		select(graph, R.id.spnKind, 1);
		select(graph, R.id.spnTerm, 0);
		PlottedChart week = new PlottedChart(graph);
		// Term 0 covers the last week. Only 10 (3 days ago) and 14 (today) fall in it, plotted
		// oldest first; the 30 from 20 days ago is left out.
		assertEquals(List.of(List.of(10f, 14f)), week.values);
		Resources res = graph.getResources();
		// The Y range comes from string resources, not from the plotted amounts.
		assertEquals(Float.valueOf(res.getString(R.string.graph_insulin_range_min)), week.minValueY);
		assertEquals(Float.valueOf(res.getString(R.string.graph_insulin_range_max)), week.maxValueY);
		// The X range must span at least DAY - 6 days through DAY, seven days in all.
		assertTrue(week.minValueX <= DAY - 6 * D && week.maxValueX >= DAY);
		select(graph, R.id.spnTerm, 2);
		// Term 2 reaches back past 20 days, so the 30 dose joins as the oldest point.
		assertEquals(List.of(List.of(30f, 10f, 14f)), new PlottedChart(graph).values);

		click(graph, R.id.btnList);
		returnTo(list, graph);
		// The slot chosen on the graph carries over: the list's kind spinner shows "昼" and keeps
		// only the three slot-1 doses.
		assertEquals("昼", spinner(list, R.id.spnKind).getSelectedItem());
		assertEquals(3, rows(list).size());
		for (List<String> row : rows(list)) {
			assertTrue(row.contains("昼"));
		}
	}

	@Test
	public void everyTypeAndAmountOnTheEditScreenSurvivesStoringAndReloading() {
		Resources res = app().getResources();
		for (String name : res.getStringArray(R.array.insuline_type_array)) {
			// A name-to-code-to-name round trip for every one of the 12 names, which also means no
			// two names map to the same code.
			assertEquals(name, HealthUtil.getInsulinName(HealthUtil.getInsulinCode(name)));
		}
		assertEquals(12, res.getStringArray(R.array.insuline_type_array).length);
		for (String amount : res.getStringArray(R.array.insuline_amount_array)) {
			// Each amount is a plain integer string with no sign or leading zero, so storing it as
			// a number and printing it back gives the same text.
			assertEquals(amount, String.valueOf(Integer.valueOf(amount)));
		}
	}
}
