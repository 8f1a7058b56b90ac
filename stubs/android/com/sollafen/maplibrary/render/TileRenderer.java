/*
 * Stand-in for the offline map tile renderer (a mapsforge-style renderer that reads the installed
 * .map file and draws each tile with a render theme). A renderer is not rebuilt here: this one
 * paints a plain tile per key, in the light or dark colours of the chosen theme, with its border
 * and its zoom/x/y written in it.
 */
package com.sollafen.maplibrary.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class TileRenderer {

	private final int theme;

	/**
	 * @param mapFile path of the installed .map file, which a real renderer reads (this one paints
	 *            without it)
	 * @param theme 0 for the light theme, any other value for the dark one
	 */
	public TileRenderer(String mapFile, int theme) {
		this.theme = theme;
	}

	public Bitmap renderTile(int x, int y, byte zoom, int tileSize) {
		Bitmap tile = Bitmap.createBitmap(tileSize, tileSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tile);
		canvas.drawColor(theme == 0 ? Color.rgb(242, 239, 233) : Color.rgb(52, 56, 64));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(theme == 0 ? Color.rgb(200, 196, 188) : Color.rgb(90, 96, 108));
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0, 0, tileSize - 1, tileSize - 1, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(tileSize / 16f);
		canvas.drawText(zoom + "/" + x + "/" + y, tileSize / 32f, tileSize / 12f, paint);
		return tile;
	}
}
