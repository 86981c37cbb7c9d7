/*
 * Paints soft shadows with gradients that fade one color from alpha 68 down to 0. drawCornerShadow
 * fills an arc with a radial gradient, and drawEdgeShadow fills a rectangle with a vertical linear
 * one. Both draw under the given matrix between save and restore and adjust the caller's RectF in
 * place. Gradient colors and positions live in static arrays that every instance rewrites before
 * each draw.
 */
package app.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {

  /**
   * Shared by all instances; each draw call refills the colors before building its shader.
   */
  private static final int[] linearColors = new int[3];
  private static final float[] linearPositions = {0f, 0.5f, 1f};

  private static final int[] radialColors = new int[4];
  /**
   * Entries 1 and 2 are replaced on every corner draw; only entries 0 and 3 stay fixed.
   */
  private static final float[] radialPositions = {0f, 0f, 0.5f, 1f};

  private final Path path = new Path();

  private Paint outlinePaint = new Paint();
  private final Paint basePaint = new Paint();

  private final Paint arcPaint;
  private final Paint rectPaint;

  private int colorStart;
  private int colorMiddle;
  private int colorEnd;

  public ShadowDrawer() {
    this(Color.BLACK);
  }

  public ShadowDrawer(int shadowColor) {
    setShadowColor(shadowColor);
    outlinePaint.setColor(Color.TRANSPARENT);

    this.arcPaint = new Paint(Paint.DITHER_FLAG);
    this.arcPaint.setStyle(Paint.Style.FILL);

    // rectPaint copies arcPaint's dither flag and fill style, but the two keep separate shaders.
    this.rectPaint = new Paint(this.arcPaint);
  }

  public void drawCornerShadow(
      Canvas canvas,
      Matrix matrix,
      RectF bounds,
      int shadowSize,
      float start, float sweep) {

    // A negative sweep takes the first branch: no clip path is built, the bounds keep their size
    // and the gradient colors run in reverse order.
    boolean drawArcShadow =  sweep < 0;

    if (drawArcShadow) {
      radialColors[0] = Color.TRANSPARENT;
      radialColors[1] = colorEnd;
      radialColors[2] = colorMiddle;
      radialColors[3] = colorStart;
    } else {
      // clip path of the arc, then grow the bounds by the shadow size
      path.rewind();
      path.moveTo(bounds.centerX(), bounds.centerY());
      path.arcTo(bounds, start, sweep);
      path.close();

      float inset = -shadowSize;
      // A negative inset grows the rectangle; for example, shadowSize 4 turns a box 10 wide into
      // one 18 wide. The caller's RectF is changed.
      bounds.inset(inset, inset);

      radialColors[0] = Color.TRANSPARENT;
      radialColors[1] = colorStart;
      radialColors[2] = colorMiddle;
      radialColors[3] = colorEnd;
    }

    float radius = bounds.width() / 2f;
    // Empty or inverted bounds give a non-positive radius and end the call before any drawing or
    // canvas state change.
    if (radius <= 0) {
      return;
    }

    // Example: radius 20 and shadowSize 5 give startRatio 0.75 and a middle position of 0.875, so
    // the fade spans the outer quarter of the radius.
    float startRatio = 1f - shadowSize / radius;
    radialPositions[1] = startRatio;
    radialPositions[2] = startRatio + ((1f - startRatio) / 2);

    arcPaint.setShader(new RadialGradient(
        bounds.centerX(), bounds.centerY(), radius,
        radialColors, radialPositions, Shader.TileMode.CLAMP));

    canvas.save();
    canvas.concat(matrix);

    if (!drawArcShadow) {
      // DIFFERENCE excludes the arc's own wedge, so the shadow lands only in the ring added by the
      // inset.
      canvas.clipPath(path, Region.Op.DIFFERENCE);
      canvas.drawPath(path, outlinePaint);
    }

    // useCenter true fills a wedge from the centre; in the clipped branch the inner wedge stays
    // unpainted.
    canvas.drawArc(bounds, start, sweep, true, arcPaint);
    canvas.restore();
  }

  public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowSize) {
    // The rectangle grows by shadowSize at the bottom and then shifts up by the same amount; for
    // example, top 10 and bottom 20 with size 4 become top 6 and bottom 20, so the band is added
    // above.
    bounds.bottom += shadowSize;
    bounds.offset(0, -shadowSize);

    linearColors[0] = colorEnd;
    linearColors[1] = colorMiddle;
    linearColors[2] = colorStart;

    // The gradient runs top to bottom from alpha 0 through 20 to 68, so the shadow is strongest
    // along the bottom edge.
    rectPaint.setShader(new LinearGradient(
        bounds.left, bounds.top, bounds.left, bounds.bottom,
        linearColors, linearPositions, Shader.TileMode.CLAMP));

    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(bounds, rectPaint);
    canvas.restore();
  }

  public Paint getBasePaint() {
    return basePaint;
  }

  public void setShadowColor(int color) {
    // same color with alpha 68, 20 and 0
    colorStart = ColorUtils.setAlphaComponent(color, 68);
    colorMiddle = ColorUtils.setAlphaComponent(color, 20);
    colorEnd = ColorUtils.setAlphaComponent(color, 0);
    // basePaint carries the start color, matching the strongest end of both gradients.
    basePaint.setColor(colorStart);
  }

}
