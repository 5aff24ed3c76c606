package com.jalleza.gpsattitude;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scale bar drawn in the bottom left corner of the plan: a bar of a round length in the chosen
 * distance unit, with that length written above it.
 */
class Scale {

	private static float textSize = 20;
	private static int margin = 10;
	private static Units.DistanceUnit distanceUnit = Units.DistanceUnit.METRIC;

	static void setDims( float scaleTextSize, int scaleMargin ) {
		textSize = scaleTextSize;
		margin = scaleMargin;
	}

	static void setDistanceUnitType( Units.DistanceUnit du ) {
		distanceUnit = du;
	}

	/**
	 * The bar is at most a third of the plan's width, rounded down to a whole 1, 2, ... 9 times a
	 * power of ten of the unit. Nothing is drawn for a scale of zero or less. The plan is the
	 * canvas's clip, which is the view's own area also when the whole window is drawn at once.
	 */
	static void drawScale( Canvas canvas, Paint paint, double pixelsPerMetre, int colour ) {
		if ( canvas == null || !( pixelsPerMetre > 0 ) || Double.isInfinite( pixelsPerMetre ) ) return;

		Rect plan = canvas.getClipBounds();
		double metres = ( plan.width() / 3.0 ) / pixelsPerMetre;
		boolean baseUnit = Units.distanceBaseUnit( distanceUnit, metres );
		double length = Units.getWholeUnitScale( Units.distanceMetresToUnit( distanceUnit, baseUnit, metres ) );

		if ( length > 0 ) {
			float barPixels = (float) ( Units.distanceUnitToMetres( distanceUnit, baseUnit, length ) * pixelsPerMetre );
			float x = plan.left + margin, y = plan.bottom - margin;

			paint.setColor( colour );
			paint.setStrokeWidth( 2.0f );
			canvas.drawLine( x, y, x + barPixels, y, paint );
			canvas.drawLine( x, y, x, y - margin, paint );
			canvas.drawLine( x + barPixels, y, x + barPixels, y - margin, paint );

			GUIUtils.drawLabel( canvas, paint, x + barPixels / 2, y - margin, Paint.Align.CENTER, 0,
					Units.distanceUnitsToString( distanceUnit, baseUnit, length, false ), colour, (int) textSize );
		}
	}
}
