package jp.co.mirifen.systems.healthcare;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.mirifen.systems.healthcare.draw.ChartView;
import jp.co.mirifen.systems.healthcare.draw.LineChartDraw;

/**
 * A graph screen's chart drawn on a Canvas over a Bitmap of the size the layout gave it, with what
 * its LineChartDraw computed for that draw: the axis ranges and the points of each series.
 */
final class PlottedChart {

	final LineChartDraw draw;
	/** Plotted values of every series, in drawing order. */
	final List<Float> values = new ArrayList<Float>();
	/** Their X values (TARGET_DT) in the same order. */
	final List<Long> dates = new ArrayList<Long>();

	PlottedChart(Activity graph) throws Exception {
		View chart = ((ViewGroup) graph.findViewById(R.id.llyGraph)).getChildAt(0);
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.RGB_565)));
		draw = (LineChartDraw) field(chart, "draw");
		Method getData = ChartView.class.getDeclaredMethod("getData");
		getData.setAccessible(true);
		Cursor c = (Cursor) getData.invoke(chart);
		try {
			for (List<LineChartDraw.PlotData> series : draw.getPlotDataList(c, (String) field(chart, "colNameX1"),
					(String) field(chart, "colNameX2"), (String[]) field(chart, "colNameY"))) {
				for (LineChartDraw.PlotData p : series) {
					values.add(p.value);
					dates.add(p.date);
				}
			}
		} finally {
			c.close();
		}
	}

	private static Object field(View chart, String name) throws Exception {
		Field f = ChartView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(chart);
	}
}
