/*
 * Adds Y-axis label settings and shared axis bounds to the chart drawer for grid-style charts such
 * as LineChartDraw. The constructor installs this class's own Style, and every label getter and
 * setter casts style back to it. Both getProtRect overloads move the plot area's left edge right
 * by the Y label width when Y labels are shown.
 */
package jp.co.mirifen.systems.healthcare.draw;

import android.graphics.RectF;

/**
 * マトリクス表現のグラフを描画する機能を提供します。
 *
 */
public abstract class MatrixChartDraw extends ChartDraw {

	/**
	 * Adds Y label width, size and visibility, plus an X label flag. With labelWidthY at 0,
	 * visible Y labels take no extra room.
	 */
	public class Style extends ChartDraw.Style {
		
		/**
		 *   Y軸ラベルエリアの幅
		 */
		public float labelWidthY = 0f;
		
		/**
		 *   Y軸ラベルの文字サイズ
		 */
		public float labelSizeY = 5.5f;
		
		/**
		 *   X軸ラベルの表示フラグ
		 */
		public boolean labelVisibleX = false;
		
		/**
		 *   Y軸ラベルの表示フラグ
		 */
		public boolean labelVisibleY = false;

	}

	/**
	 * The label accessors rely on this: if style is later replaced by an object that is not this
	 * Style, they throw ClassCastException.
	 */
	public MatrixChartDraw() {
		style = new Style();		
	}
	
	/**
	 *   X軸データのデータ型
	 */
	public Class<?> dataTypeX;
	
	/**
	 *   Y軸データのデータ型
	 */
	public Class<?> dataTypeY;

	
	/**
	 *   X軸の最小値
	 */
	public long minValueX;
	
	/**
	 *   X軸の最大値
	 */
	public long maxValueX;
	
	/**
	 *   Y軸の最小値
	 */
	public Float minValueY;
	
	/**
	 *   Y軸の最大値
	 */
	public Float maxValueY;      

	@Override
	public RectF getProtRect() {

		RectF rect = super.getProtRect();
		
		if (getLabelVisibleY()) {
			rect.left += getLabelWidthY();
		}
		
		return rect;
	}
	
	@Override
	public RectF getProtRect(float marginLeft, float marginTop, float marginRight, float marginBotton) {
		RectF rect = super.getProtRect(marginLeft, marginTop, marginRight, marginBotton);
		
		// Example: with labelWidthY 30 and labels visible, a rect whose left is 40 gets left 70
		// while right is unchanged, so the plot area narrows.
		if (getLabelVisibleY()) {
			rect.left += getLabelWidthY();
		}
		
		return rect;
	}

	/**
	 *   Y軸ラベルの文字サイズを返します。
	 */
	public float getLabelSizeY() {
		return ((Style) style).labelSizeY;
	}
	
	/**
	 *   Y軸ラベルの文字サイズを設定します。
	 * @param textSize
	 */
	public void setLabelSizeY(float textSize) {
		((Style) style).labelSizeY = textSize;
	}

	/**
	 *   Y軸ラベルの表示フラグを返します。
	 */
	public boolean getLabelVisibleY() {
		return ((Style) style).labelVisibleY;
	}
	
	/**
	 *   Y軸ラベルの表示フラグを設定します。
	 * @param show
	 */
	public void setLabelVisibleY(boolean show) {
		((Style) style).labelVisibleY = show;
	}
	
	
	/**
	 *   Y軸ラベルの幅を返します。
	 */
	public float getLabelWidthY() {
		return ((Style) style).labelWidthY;
	}
	
	/**
	 *   Y軸ラベルの幅を設定します。
	 * @param width
	 */
	public void setLabelWidthY(float width) {
		((Style) style).labelWidthY = width;
	}

}
