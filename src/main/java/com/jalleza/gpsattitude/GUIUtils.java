/*
 * Static drawing helpers for an Android Canvas: crosses, dots, text labels, a filled arrow and a
 * north marker, plus two placement helpers that choose a label's alignment and vertical offset
 * from where its point sits. The drawing helpers write their colour, stroke width, style or text
 * settings into the caller's Paint, and those settings carry over to later calls that share it.
 * The placement helpers take the point's canvas coordinate, its signed offset from the centre and
 * the canvas size; their results are meant for the align and ySep parameters of drawLabel.
 */
package com.jalleza.gpsattitude;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class GUIUtils {

    enum DataType { NUMERIC, DISTANCE_M, DURATION_SEC }
    enum Symbol { CROSS, DOT }



    /**
     * radius is the full arm length, half each side of the point, so a radius of 10 gives arms 5
     * pixels either way.
     */
    static void drawCross ( Canvas canvas, Paint paint, float mapX, float mapY, int colour, int radius ) {

        if ( canvas == null ) return;

        float halfLength = radius / 2.0f;
        paint.setStrokeWidth(1.0f);
        paint.setColor(colour);
        canvas.drawLine(mapX - halfLength, mapY, mapX + halfLength, mapY, paint);
        canvas.drawLine(mapX, mapY - halfLength, mapX, mapY + halfLength, paint);
    }



    /**
     * The circle's radius is half the radius argument, so the dot is radius pixels across.
     */
    static void drawDot ( Canvas canvas, Paint paint, float mapX, float mapY, int colour, int radius ) {

        if ( canvas == null ) return;

        // The FILL style stays set on the shared Paint after this call.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colour);
        canvas.drawCircle(mapX, mapY, radius/2.0f, paint);
    }



    /**
     * ySep shifts the text baseline from y; align decides whether x is the text's left edge,
     * centre or right edge.
     */
    static void drawLabel (
            Canvas canvas, Paint paint, float x, float y, Paint.Align align,
            float ySep, String text, int colour, int textSize ) {

        if ( canvas != null && text != null && ( ! text.isEmpty()) ) {
            paint.setTextSize(textSize);
            paint.setTextAlign(align);
            paint.setColor(colour);
            canvas.drawText(text, x, y + ySep, paint);
        }
    }



    static void drawArrow(
            Canvas canvas,
            Paint paint,
            float lineStartX, float lineStartY,
            float lineEndX, float lineEndY,
            int color ) {

        final double angleFromShaftToBarb = 45.0; // degrees
        final int lineWidth = 30, barbLength = 250, shaftLength = 125;

        float angleFromShaftToBarbRads = (float) Math.toRadians( angleFromShaftToBarb );
        // Halving gives 22.5 degrees on each side of the shaft, so the two barbs are 45 degrees
        // apart in all.
        angleFromShaftToBarbRads /= 2.0;

        float lineAngleRads = (float) Math.atan2( lineEndY - lineStartY, lineEndX - lineStartX);
        double barbAngleRads1 = lineAngleRads - angleFromShaftToBarbRads;
        // The shaft stops 125 pixels short of the tip, so the 30-pixel stroke ends inside the head
        // instead of poking out through the point.
        float shaftEndX = lineEndX - (float) ( shaftLength * Math.cos( lineAngleRads ) );
        float shaftEndY = lineEndY - (float) ( shaftLength * Math.sin( lineAngleRads ) );

        paint.setColor(color);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLine(lineStartX, lineStartY, shaftEndX, shaftEndY, paint);

        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(lineEndX, lineEndY);
        // The head is a triangle from the tip to two points 250 pixels back; for an arrow from
        // (0,0) to (1000,0), the shaft ends at (875,0) and the barbs at about (769,95.7) and
        // (769,-95.7).
        path.lineTo((float) (lineEndX - barbLength * Math.cos( barbAngleRads1 )),
                (float) (lineEndY - barbLength * Math.sin( barbAngleRads1 )));

        double barbAngleRads2 = lineAngleRads + angleFromShaftToBarbRads;
        path.lineTo((float) (lineEndX - barbLength * Math.cos( barbAngleRads2 )),
                (float) (lineEndY - barbLength * Math.sin( barbAngleRads2 )));
        path.close();
        canvas.drawPath( path, paint );
    }



    /**
     * Draws with the Paint exactly as the caller left it, setting no colour or style of its own.
     */
    static void drawNorthSign (
            Canvas canvas, Paint paint, double fullScaleX, double fullScaleY, double rotationZRads ) {

        if ( canvas != null ) {
            // The marker scales with the canvas: 4% of its width, with head sides √2 times that
            // length.
            double length = 0.04 * fullScaleX;
            double headLength = Math.sqrt(length * length * 2);
            double rotation = - rotationZRads;
            // The marker sits inset by 5% of the larger canvas dimension on both axes, so it stays
            // near the top-left corner.
            double centreOffset = ( fullScaleX > fullScaleY ) ? 0.05 * fullScaleX : 0.05 * fullScaleY;
            Coordinate centre = new Coordinate(centreOffset, centreOffset, 0);
            Coordinate tip = new Coordinate(centre);
            tip.offsetAndRotate ( length/2.0, rotation );
            Coordinate topLeft = new Coordinate(tip);
            topLeft.offsetAndRotate ( headLength, rotation - 45.0 );
            Coordinate topRight = new Coordinate(tip);
            topRight.offsetAndRotate ( headLength, rotation + 45.0 );

            Path path = new Path();
            path.setFillType ( Path.FillType.EVEN_ODD );
            // Tip to left corner, back in to the centre, out to the right corner and home to the
            // tip, which gives a notched arrowhead.
            path.moveTo ( (float) tip.x, (float) tip.y );
            path.lineTo ( (float) topLeft.x, (float) topLeft.y );
            path.lineTo ( (float) centre.x, (float) centre.y );
            path.lineTo ( (float) topRight.x, (float) topRight.y );
            path.lineTo ( (float) tip.x, (float) tip.y );
            path.close();
            canvas.drawPath(path, paint);
        }
    }



    /**
     * A point left of centre gets RIGHT, so its text ends at the point; right of centre gets LEFT;
     * at the centre, CENTER.
     */
    static Paint.Align getLabelAlignment (
            double canvasCoordinate, double centredCoordinate, double fullScaleCoordinate ) {

        Paint.Align align = Paint.Align.CENTER;
        if ( Maths.doubleIsLessThanZero ( centredCoordinate ) ) align = Paint.Align.RIGHT;
        else if ( Maths.doubleIsGreaterThanZero ( centredCoordinate ) ) align = Paint.Align.LEFT;

        // Within 10% of either edge, text that would run outward is turned inward: on a 1000-wide
        // canvas, a right-of-centre point at 950 changes from LEFT to RIGHT.
        if ( canvasCoordinate > fullScaleCoordinate * 0.9 ) {
            if (align == Paint.Align.LEFT) align = Paint.Align.RIGHT;
        } else if ( canvasCoordinate < fullScaleCoordinate * 0.1 ) {
            if (align == Paint.Align.RIGHT) align = Paint.Align.LEFT;
        }
        return align;
    }



    /**
     * Returns a baseline offset for drawLabel: two margins down for points past centre, otherwise
     * one margin up.
     */
    static float getLabelYOffset (
            double canvasCoordinate, double centredCoordinate, float labelMargins, double fullScaleCoordinate ) {

        float ySeparation = 0;
        if ( Maths.doubleIsGreaterThanZero ( centredCoordinate ) ) ySeparation = labelMargins * 2;
        else ySeparation = - labelMargins;

        double y = canvasCoordinate + ySeparation;
        // Near either edge the side is swapped: with a 1000-high canvas and a margin of 10, a
        // point at 960 would put text at 980, past 950, so the offset becomes -10.
        if ( y > fullScaleCoordinate * 0.95 ) {
            if ( Maths.doubleIsGreaterThanZero ( ySeparation ) )
                ySeparation = - labelMargins;
        } else if ( y < fullScaleCoordinate * .05 ) {
            if ( Maths.doubleIsLessThanZero ( ySeparation ) )
                ySeparation = labelMargins * 2;
        }
        return ySeparation;
    }
}
