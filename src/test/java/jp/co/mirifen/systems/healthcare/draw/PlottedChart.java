package jp.co.mirifen.systems.healthcare.draw;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import jp.co.mirifen.systems.healthcare.R;

/**
 * A graph screen's chart drawn once on a Canvas over a Bitmap, as the platform draws it, with what
 * that draw plotted and the ranges and lines it used.
 */
public final class PlottedChart {

	/** Each series' plotted values, in drawing order. */
	public final List<List<Float>> values = new ArrayList<List<Float>>();
	/** Each series' plotted dates (TARGET_DT), in the same order. */
	public final List<List<Long>> dates = new ArrayList<List<Long>>();
	public final long minValueX, maxValueX;
	public final Float minValueY, maxValueY, targetValue, baseValueMin, baseValueMax;

	public PlottedChart(Activity graph) {
		ChartView chart = (ChartView) ((ViewGroup) graph.findViewById(R.id.llyGraph)).getChildAt(0);
		final LineChartDraw screens = chart.draw;
		// Records the series as the draw builds them; the screen's own draw builds them (the
		// glucose graph's splits them by period), with the daily flag the chart gave this one.
		LineChartDraw recorder = new LineChartDraw() {
			@Override
			public List<PlotData>[] getPlotDataList(Cursor c, String colNameX1, String colNameX2, String[] colNameY) {
				screens.isDaily = isDaily;
				List<PlotData>[] plotted = screens.getPlotDataList(c, colNameX1, colNameX2, colNameY);
				values.clear();
				dates.clear();
				for (List<PlotData> series : plotted) {
					List<Float> v = new ArrayList<Float>();
					List<Long> d = new ArrayList<Long>();
					for (PlotData p : series) {
						v.add(p.value);
						d.add(p.date);
					}
					values.add(v);
					dates.add(d);
				}
				return plotted;
			}
		};
		recorder.setSize(chart.getWidth(), chart.getHeight());
		chart.draw = recorder;
		try {
			chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.RGB_565)));
		} finally {
			chart.draw = screens;
		}
		minValueX = recorder.minValueX;
		maxValueX = recorder.maxValueX;
		minValueY = recorder.minValueY;
		maxValueY = recorder.maxValueY;
		targetValue = recorder.targetValue;
		baseValueMin = recorder.baseValueMin;
		baseValueMax = recorder.baseValueMax;
	}
}
