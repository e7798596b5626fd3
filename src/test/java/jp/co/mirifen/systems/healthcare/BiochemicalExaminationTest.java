/*
 * Robolectric tests for the biochemical examination screens. They cover a record's whole life from
 * the launcher, the graph's term filter and reference range, redrawing, refusing an empty form,
 * and the list's kind filter. Screens are driven through the AppTestSupport helpers. Data is
 * either typed into forms or written straight to t_chemical by addRecord with history type 4.
 */
package jp.co.mirifen.systems.healthcare;

import static jp.co.mirifen.systems.healthcare.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.draw.PlottedChart;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class BiochemicalExaminationTest {

	@Test
	public void recordIsAddedShownUpdatedAndDeletedWithItsHistory() throws Exception {
		Activity history = launch();
		Activity menu = open(history, R.id.btnInput);
		Activity labList = open(menu, R.id.btnBiochemicalExamination);
		Activity edit = open(labList, R.id.btnInput);
		// Albuminuria position 1 and sugar position 3 are shown as 陰性(－) and 弱陽性(＋) in the row
		// asserted below.
		select(edit, R.id.spnAlbuminuriaQt, 1);
		select(edit, R.id.spnSugarQt, 3);
		type(edit, R.id.txtHb, "14.2");
		type(edit, R.id.txtGot, "25");
		click(edit, R.id.btnRegist);
		assertEquals("登録しました", ShadowToast.getTextOfLatestToast());
		returnTo(labList, edit);
		// A row lists only the fields that were filled in, each name followed by its value with a
		// unit, after the date that rows() drops.
		assertEquals(Arrays.asList("尿蛋白", "陰性(－)", "尿糖", "弱陽性(＋)", "ヘモグロビン", "14.2g/dl", "GOT(AST)", "25IU/L"),
				rows(labList).get(0));
		click(menu, R.id.btnBack);
		returnTo(history, menu);
		assertEquals(1, rows(history).size());
		assertTrue(rows(history).get(0).contains("14.2g/dl"));

		// open the row: the record is loaded in edit mode, then updated
		edit = openRow(labList, 0);
		assertEquals("陰性(－)", spinner(edit, R.id.spnAlbuminuriaQt).getSelectedItem());
		assertEquals("弱陽性(＋)", spinner(edit, R.id.spnSugarQt).getSelectedItem());
		assertEquals("14.2", text(edit, R.id.txtHb));
		// Opening an existing record switches to edit mode: the register button is hidden and the
		// record's date label is shown.
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lblDate).getVisibility());
		type(edit, R.id.txtHb, "13.6");
		// Clearing GOT removes it from the row asserted below, so an emptied field stops showing
		// its earlier value 25.
		type(edit, R.id.txtGot, "");
		click(edit, R.id.btnUpdate);
		returnTo(labList, edit);
		assertEquals(Arrays.asList("尿蛋白", "陰性(－)", "尿糖", "弱陽性(＋)", "ヘモグロビン", "13.6g/dl"), rows(labList).get(0));

		// delete it: the list and the history list lose it
		deleteFirstRecord(history, menu, labList);
		assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void graphPlotsTheTermsRecordsWithinTheRangeAndHandsTheKindBack() throws Exception {
		// Gender 2 selects the reference range 11.5 to 15.0 that the assertions below check.
		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		addRecord("t_chemical", 4, DAY - 10 * D, 0L, "HB", 14.2);
		addRecord("t_chemical", 4, DAY - 100 * D, 0L, "HB", 12.4);
		addRecord("t_chemical", 4, DAY - 200 * D, 0L, "HB", 13.1); // before the 6 month term
		addRecord("t_chemical", 4, DAY + 30 * D, 0L, "HB", 13.1); // after the chosen day
		addRecord("t_chemical", 4, DAY - 50 * D, 0L, "GOT", 30);

		Activity labList = start(new Intent(app(), BiochemicalExaminationListActivity.class));
		Activity graph = open(labList, R.id.btnGraph);
		select(graph, R.id.spnKind, 1); // ヘモグロビン
		PlottedChart chart = new PlottedChart(graph);

		// only the two records of the 180 days up to the day are plotted
		assertEquals(List.of(List.of(DAY - 100 * D, DAY - 10 * D)), chart.dates);
		assertEquals(List.of(List.of(12.4f, 14.2f)), chart.values);
		// women's reference range 11.5-15.0: its lines, and the Y range padded by 20 %
		assertEquals(List.of(11.5f, 15.0f), Arrays.asList(chart.baseValueMin, chart.baseValueMax));
		// The Y range is the reference range padded by 20 % of its width: 3.5 × 0.2 = 0.7, so 11.5
		// - 0.7 = 10.8 and 15.0 + 0.7 = 15.7.
		assertEquals(10.8f, chart.minValueY, 1e-4f);
		assertEquals(15.7f, chart.maxValueY, 1e-4f);
		assertEquals(View.VISIBLE, graph.findViewById(R.id.txtNote).getVisibility());
		assertEquals("基準値： 11.5 ～ 15.0", text(graph, R.id.txtNote));

		click(graph, R.id.btnList);
		returnTo(labList, graph);
		// The graph's kind position 1 comes back as position 4 in the list's spinner, so the two
		// spinners order their kinds differently.
		assertEquals(4, spinner(labList, R.id.spnKind).getSelectedItemPosition());
		// Three of the four HB records are listed, newest first. The DAY+30 record is not among
		// them.
		assertEquals(3, rows(labList).size());
		assertEquals(Arrays.asList("ヘモグロビン", "14.2g/dl"), rows(labList).get(0));
		assertEquals(Arrays.asList("ヘモグロビン", "13.1g/dl"), rows(labList).get(2)); // DAY - 200
	}

	@Test
	public void graphRedrawsOnEachChange() throws Exception {
		Activity labList = start(new Intent(app(), BiochemicalExaminationListActivity.class));
		// Checks that a change of kind, term or date each redraws the chart.
		assertRedrawnOnKindTermAndDate(open(labList, R.id.btnGraph));
	}

	@Test
	public void emptyFormIsRefusedAndTheKindSpinnerFiltersTheList() throws Exception {
		addRecord("t_chemical", 4, DAY, 0L, "ALBUMINURIA_QT", 101, "HB", 14.2);
		addRecord("t_chemical", 4, DAY, 0L, "HB", 12.4);

		Activity labList = start(new Intent(app(), BiochemicalExaminationListActivity.class));
		Activity edit = open(labList, R.id.btnInput);
		click(edit, R.id.btnRegist);
		// Registering with every field empty raises this alert and keeps the edit screen open.
		assertAlert("入力されていません", edit);

		assertEquals(2, rows(labList).size());
		select(labList, R.id.spnKind, 1); // 尿蛋白
		// Filtering by albuminuria leaves only the first record, and its row shows only that
		// kind's field, not HB.
		assertEquals(List.of(List.of("尿蛋白", "陰性(－)")), rows(labList));
	}
}
