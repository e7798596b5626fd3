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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import jp.co.mirifen.systems.healthcare.util.DateUtil;
import jp.co.mirifen.systems.healthcare.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BiochemicalExaminationTest {

	private static final long DAY = DateUtil.getDate(System.currentTimeMillis());
	private static final long D = 86400000L;

	private static <T extends Activity> T open(Activity from, int buttonId) throws Exception {
		from.findViewById(buttonId).performClick();
		return next(from);
	}

	/** Hands a finished child's result to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	/** A list row's texts, less its leading date. */
	private static List<String> row(Activity a, int position) {
		List<String> t = texts(list(a).getAdapter().getView(position, null, list(a)));
		return t.subList(1, t.size());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	@Test
	public void recordIsAddedShownUpdatedAndDeletedWithItsHistory() throws Exception {
		Activity history = launch();
		Activity menu = open(history, R.id.btnInput);
		Activity labList = open(menu, R.id.btnBiochemicalExamination);
		Activity edit = open(labList, R.id.btnInput);
		spinner(edit, R.id.spnAlbuminuriaQt).setSelection(1);
		spinner(edit, R.id.spnSugarQt).setSelection(3);
		type(edit, R.id.txtHb, "14.2");
		type(edit, R.id.txtGot, "25");
		edit.findViewById(R.id.btnRegist).performClick();
		assertEquals("登録しました", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		returnTo(labList, edit);
		assertEquals(Arrays.asList("尿蛋白", "陰性(－)", "尿糖", "弱陽性(＋)", "ヘモグロビン", "14.2g/dl", "GOT(AST)", "25IU/L"),
				row(labList, 0));
		returnTo(history, menu);
		assertEquals(1, list(history).getAdapter().getCount());
		assertTrue(texts(list(history).getAdapter().getView(0, null, list(history))).contains("14.2g/dl"));

		// open the row: the record is loaded in edit mode, then updated
		list(labList).performItemClick(list(labList).getAdapter().getView(0, null, list(labList)), 0, 0);
		edit = next(labList);
		assertEquals("陰性(－)", spinner(edit, R.id.spnAlbuminuriaQt).getSelectedItem());
		assertEquals("弱陽性(＋)", spinner(edit, R.id.spnSugarQt).getSelectedItem());
		assertEquals("14.2", ((EditText) edit.findViewById(R.id.txtHb)).getText().toString());
		assertEquals(View.GONE, edit.findViewById(R.id.btnRegist).getVisibility());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.lblDate).getVisibility());
		type(edit, R.id.txtHb, "13.6");
		type(edit, R.id.txtGot, "");
		edit.findViewById(R.id.btnUpdate).performClick();
		assertTrue(edit.isFinishing());
		returnTo(labList, edit);
		assertEquals(Arrays.asList("尿蛋白", "陰性(－)", "尿糖", "弱陽性(＋)", "ヘモグロビン", "13.6g/dl"), row(labList, 0));

		// delete it: the list and the history list lose it
		list(labList).performItemClick(list(labList).getAdapter().getView(0, null, list(labList)), 0, 0);
		edit = next(labList);
		edit.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("削除しました", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		returnTo(labList, edit);
		assertEquals(0, list(labList).getAdapter().getCount());
		returnTo(history, menu);
		assertEquals(0, list(history).getAdapter().getCount());
	}

	@Test
	public void graphPlotsTheTermsRecordsWithinTheRangeAndHandsTheKindBack() throws Exception {
		PreferenceUtil.setPreferenceValue(app(), "key.gendar.pref", 2);
		addRecord("t_chemical", 4, DAY - 10 * D, 0L, "HB", 14.2);
		addRecord("t_chemical", 4, DAY - 100 * D, 0L, "HB", 12.4);
		addRecord("t_chemical", 4, DAY - 200 * D, 0L, "HB", 13.1); // before the 6 month term
		addRecord("t_chemical", 4, DAY + 30 * D, 0L, "HB", 13.1); // after the chosen day
		addRecord("t_chemical", 4, DAY - 50 * D, 0L, "GOT", 30);

		Activity labList = start(new Intent(app(), BiochemicalExaminationListActivity.class));
		Activity graph = open(labList, R.id.btnGraph);
		spinner(graph, R.id.spnKind).setSelection(1); // ヘモグロビン
		View chart = ((ViewGroup) graph.findViewById(R.id.llyGraph)).getChildAt(0);
		int w = chart.getWidth();
		int h = chart.getHeight();
		assertTrue(w + "x" + h, w > 100 && h > 100);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bmp));

		// women's reference range 11.5-15.0, padded by 20 %; 180 days up to the day, padded by 10 %
		TextView note = (TextView) graph.findViewById(R.id.txtNote);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals("基準値： 11.5 ～ 15.0", note.getText().toString());
		double minX = DAY - 179 * D * 1.1, rangeX = 179 * D * 1.2;
		float left = 40f, width = w - 47f, bottom = h - 11f, height = h - 17f;
		long[] dates = { DAY - 200 * D, DAY - 100 * D, DAY - 10 * D, DAY + 30 * D };
		float[] values = { 13.1f, 12.4f, 14.2f, 13.1f };
		int[] x = new int[4], y = new int[4];
		for (int i = 0; i < 4; i++) {
			x[i] = Math.round((float) (left + (dates[i] - minX) / rangeX * width));
			y[i] = Math.round(bottom - (values[i] - 10.8f) / 4.9f * height);
		}
		// the two records in the term are marked; the others, off the chart, draw no line to them
		assertTrue(darkAround(bmp, x[1], y[1]));
		assertTrue(darkAround(bmp, x[2], y[2]));
		assertFalse(darkAround(bmp, (x[0] + x[1]) / 2, (y[0] + y[1]) / 2));
		assertFalse(darkAround(bmp, (x[2] + x[3]) / 2, (y[2] + y[3]) / 2));

		graph.findViewById(R.id.btnList).performClick();
		assertTrue(graph.isFinishing());
		returnTo(labList, graph);
		assertEquals(4, spinner(labList, R.id.spnKind).getSelectedItemPosition());
		assertEquals(3, list(labList).getAdapter().getCount());
		assertEquals(Arrays.asList("ヘモグロビン", "14.2g/dl"), row(labList, 0));
		assertEquals(Arrays.asList("ヘモグロビン", "13.1g/dl"), row(labList, 2)); // DAY - 200
	}

	private static boolean darkAround(Bitmap bmp, int x, int y) {
		for (int i = x - 5; i <= x + 5; i++) {
			for (int j = y - 5; j <= y + 5; j++) {
				if (Color.red(bmp.getPixel(i, j)) < 160) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void emptyFormIsRefusedAndTheKindSpinnerFiltersTheList() throws Exception {
		addRecord("t_chemical", 4, DAY, 0L, "ALBUMINURIA_QT", 101, "HB", 14.2);
		addRecord("t_chemical", 4, DAY, 0L, "HB", 12.4);

		Activity labList = start(new Intent(app(), BiochemicalExaminationListActivity.class));
		Activity edit = open(labList, R.id.btnInput);
		edit.findViewById(R.id.btnRegist).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("入力されていません", shadowOf(alert).getMessage().toString());
		assertFalse(edit.isFinishing());

		assertEquals(2, list(labList).getAdapter().getCount());
		spinner(labList, R.id.spnKind).setSelection(1); // 尿蛋白
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(labList).getAdapter().getCount());
		assertEquals(Arrays.asList("尿蛋白", "陰性(－)"), row(labList, 0));
	}
}
