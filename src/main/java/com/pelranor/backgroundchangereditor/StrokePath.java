/*
 * Pairs a Path with the Paint used to stroke it.
 */
package com.pelranor.backgroundchangereditor;

import android.graphics.Paint;
import android.graphics.Path;

public class StrokePath {
	Path path;
	Paint paint;

	StrokePath() {
		path = new Path();
		paint = new Paint();
	}

	/**
	 * Both constructors that take arguments copy the path and paint, so later edits to the source
	 * objects do not change this stroke.
	 */
	StrokePath(Path path, Paint paint) {
		this.path = new Path(path);
		this.paint = new Paint(paint);
	}

	StrokePath(StrokePath strokePath) {
		this.path = new Path(strokePath.path);
		this.paint = new Paint(strokePath.paint);
	}
}
