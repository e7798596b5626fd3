/*
 * Abstract base for renderers that turn rows read from a Cursor into a Bitmap. A caller sets the
 * overall size with setSize, then asks for the plot rectangle inside the Style margins or calls
 * draw. Subclasses implement the four-argument draw and can use createBitmap to get an RGB_565
 * bitmap of that size.
 */
package jp.co.mirifen.systems.healthcare.draw;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

/**
 * チャート作成抽象クラス
 *
 * cursorからデータを取り出し、bitmapを作成する。
 *
 */
public abstract class ChartDraw {
	/**
	 * Holds the margins that getProtRect uses, so margins set through the four-argument form stay
	 * in effect for later calls to the no-argument form.
	 */
	protected Style style = new Style();
	/** 全体の横幅 */
	protected int width;
	/** 全体の縦幅 */
	protected int height;

	/**
	 * コンストラクタ
	 */
	public ChartDraw() {
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public RectF getProtRect(float left, float top, float right, float botton) {
		style.marginLeft = left;
		style.marginRight = right;
		style.marginTop = top;
		style.marginBottom = botton;

		return getProtRect();
	}

	/**
	 * With width 200, height 100 and the default 2-pixel margins this gives (2, 2, 197, 97); the
	 * -1 turns width and height into last-pixel indexes.
	 */
	public RectF getProtRect() {
		RectF rect = new RectF(style.marginLeft, //
				style.marginTop, //
				width - style.marginRight - 1, //
				height - style.marginBottom - 1);

		return rect;
	}

	protected Bitmap createBitmap() {
		Bitmap.Config config = Bitmap.Config.RGB_565;

		return Bitmap.createBitmap(width, height, config);
	}

	/**
	 * Passes null as the second X column, for charts with a single X column.
	 */
	public Bitmap draw(Cursor c, String colNameX, String[] colNameY) {
		return draw(c, colNameX, null, colNameY);
	}

	/**
	 * データを描画する
	 *
	 * @param c
	 * @param colNameX1
	 * @param colNameX2
	 * @param colNameY
	 * @return
	 */
	public abstract Bitmap draw(Cursor c, String colNameX1, String colNameX2, String[] colNameY);

	public class Style {
		/** 左マージン */
		public float marginLeft = 2;
		/** 上マージン */
		public float marginTop = 2;
		/** 右マージン */
		public float marginRight = 2;
		/** 下マージン */
		public float marginBottom = 2;
		/** 背景色 */
		public int backgroundColor = Color.WHITE;
	}

}
