/*
 * Draws an animated check mark as two rounded rectangles on a canvas rotated 45 degrees: a
 * horizontal short leg and a vertical long leg that meet at a corner. playTickAnimation changes
 * the leg-length fields over time, and draw reads them on each redraw. draw in turn recomputes
 * tickWidth from the view width for the animation to use. At rest the legs measure shortLegLength
 * and longLegOffset, the same values the animation ends on.
 */
package ru.tortador.lab.thememanager.Managers.Dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.tortador.lab.thememanager.R;

public class SuccessTickView extends View {

    private Paint paint;

    private float tickWidth;

    private float leftStrokeLength;
    private float rightStrokeLength;

    /**
     * Must stay declared above the dp-based fields. Initializers run in order, so it is -1 when
     * they call dpToPx, which then loads the real density; declared below them, it would still be
     * 0 and every size would come out as 0.5.
     */
    private float density = -1; // density is equal to dpi / 160
    private final float strokeRadius = dpToPx(1.2f);
    private final float strokeWidth = dpToPx(3f);
    private final float shortLegLength = dpToPx(15f);
    private final float longLegOffset = dpToPx(25f);
    private final float minShortLength = dpToPx(3.3f);
    /**
     * Length the long leg overshoots to during the animation before it settles back to
     * longLegOffset.
     */
    private final float maxLongLength = longLegOffset + dpToPx(6.7f);

    private boolean inFirstStroke;

    public SuccessTickView(Context context) {
        super(context);
        initialize();
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.success_stroke_color));
        leftStrokeLength = shortLegLength;
        rightStrokeLength = longLegOffset;
        inFirstStroke = false;
    }

    /**
     * Adds 0.5 but keeps the fraction, so at density 2, dpToPx(3) gives 6.5.
     */
    public float dpToPx(float dp) {
        if(density == -1)
            density = getResources().getDisplayMetrics().density;
        return (dp * density) + 0.5f;
    }

    /**
     * Zeroing the lengths hides the tick until interpolatedTime passes 0.54. tickWidth comes from
     * draw, so it stays 0 until the view has been drawn once.
     */
    public void playTickAnimation() {
        leftStrokeLength = 0;
        rightStrokeLength = 0;
        invalidate();

        Animation tickAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);

                // Phase 1: the short leg grows from the left edge to tickWidth (half of it at
                // 0.62), and from 0.65 the long leg also starts growing.
                if (interpolatedTime > 0.54 && interpolatedTime <= 0.70) { // draw first line
                    inFirstStroke = true;
                    leftStrokeLength = tickWidth * ((interpolatedTime - 0.54f) / 0.16f);
                    if (interpolatedTime > 0.65){
                        rightStrokeLength = maxLongLength * ((interpolatedTime - 0.65f) / 0.19f);
                    }
                    invalidate();
                } else if (interpolatedTime > 0.70 && interpolatedTime <= 0.84) { // start draw second line
                    inFirstStroke = false;
                    leftStrokeLength = tickWidth * (1 - ((interpolatedTime - 0.70f) / 0.14f));
                    leftStrokeLength = leftStrokeLength < minShortLength ? minShortLength : leftStrokeLength;
                    rightStrokeLength = maxLongLength * ((interpolatedTime - 0.65f) / 0.19f);
                    invalidate();
                } else if (interpolatedTime > 0.84 && interpolatedTime <= 1) { // fix both line to final shape
                    inFirstStroke = false;
                    leftStrokeLength = minShortLength + ((shortLegLength - minShortLength) * ((interpolatedTime - 0.84f) / 0.16f));
                    rightStrokeLength = longLegOffset + ((maxLongLength - longLegOffset) * (1 - ((interpolatedTime - 0.84f) / 0.16f)));
                    invalidate();
                }
            }
        };
        tickAnimation.setDuration(750);
        tickAnimation.setStartOffset(100);

        this.startAnimation(tickAnimation);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int centerWidth = this.getWidth();
        int centerHeight = this.getHeight();
        // Rotating 45 degrees about the view center turns the horizontal and vertical rectangles
        // into the two slanted legs.
        canvas.rotate(45, centerWidth / 2, centerHeight / 2);

        // calculate y (vertical) length of tick divided by this value
        double ratio = 1.2;
        int sideLength = (int) (centerWidth / ratio);
        double ratio2 = 1.4;
        int sideLength2 = (int) (centerHeight / ratio2);
        // This is also the short leg's right end in the anchored case below. For example, a width
        // of 120 px at density 2 gives sideLength 100, shortLegLength 30.5, strokeWidth 6.5 and
        // tickWidth 65.25 + 5.5 = 70.75.
        tickWidth = ((sideLength + shortLegLength) / 2) + strokeWidth - 1;

        // draw first line ->
        RectF pt1 = new RectF();
        // While growing, the short leg starts at x = 0 and extends right. Afterwards it is
        // anchored at the tickWidth position and extends left, so shrinking pulls its left end
        // toward the corner.
        if(inFirstStroke) {
            pt1.left = 0;
            pt1.right = pt1.left + leftStrokeLength;
            pt1.top = (sideLength2 + longLegOffset) / 2;
            pt1.bottom = pt1.top + strokeWidth;
        } else { // draw from right to left
            pt1.right = ((sideLength + shortLegLength) / 2) + strokeWidth - 1;
            pt1.left = pt1.right - leftStrokeLength;
            pt1.top = (sideLength2 + longLegOffset) / 2;
            pt1.bottom = pt1.top + strokeWidth;
        }
        canvas.drawRoundRect(pt1, strokeRadius, strokeRadius, paint);
        // <- end of first line

        // draw second line ^
        RectF pt2 = new RectF();
        // The long leg is anchored at its bottom, one pixel above the short leg's bottom edge, and
        // grows upward by rightStrokeLength. Its left edge sits strokeWidth - 1 left of the short
        // leg's anchored end, so the two overlap at the corner.
        pt2.bottom = ((sideLength2 + longLegOffset) / 2) + strokeWidth - 1;
        pt2.left = (sideLength + shortLegLength) / 2;
        pt2.right = pt2.left + strokeWidth;
        pt2.top = pt2.bottom - rightStrokeLength;
        canvas.drawRoundRect(pt2, strokeRadius, strokeRadius, paint);
        // ^ end of second line
    }
}
