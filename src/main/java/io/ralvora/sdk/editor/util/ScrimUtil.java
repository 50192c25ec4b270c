/*
 * Builds a rectangular drawable whose linear gradient fades a base colour from transparent up to
 * its full alpha along a cubic curve, strongest toward the side named by a gravity.
 */
package io.ralvora.sdk.editor.util;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;

public class ScrimUtil {
    // Private constructor to prevent instantiation
    private ScrimUtil() { }

    private static final float SCRIM_POWER = 3.0f;

    public static Drawable makeCubicGradientScrimDrawable(int baseColor, int numStops, int gravity) {
        // At least two stops are forced, so numStops - 1 is never zero in the division below.
        numStops = Math.max(numStops, 2);

        PaintDrawable paintDrawable = new PaintDrawable();
        paintDrawable.setShape(new RectShape());
        final int[] stopColors = new int[numStops];

        int red = Color.red(baseColor);
        int green = Color.green(baseColor);
        int blue = Color.blue(baseColor);
        int alpha = Color.alpha(baseColor);

        for (int i = 0; i < numStops; i++) {
            float x = i * 1f / (numStops - 1);
            // Opacity is x cubed, clamped to 0..1; with 3 stops x is 0, 0.5 and 1, giving 0, 0.125
            // and 1, so an alpha of 255 becomes 0, 31 and 255.
            float opacity = (float)Math.max(0, Math.min(1, Math.pow(x, SCRIM_POWER)));
            stopColors[i] = Color.argb((int)(alpha * opacity), red, green, blue);
        }

        int sign = 1;
        final float x0, x1, y0, y1;
        // The gradient starts at (x0, y0), where the transparent first stop lies, and ends at (x1,
        // y1) with the opaque stop. For LEFT it runs from the right edge to the left, so the
        // colour is strongest at the left. With no gravity on an axis, both ends on that axis are
        // 0.
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT: x0 = sign; x1 = 0; break;
            case Gravity.RIGHT: x0 = 0; x1 = sign; break;
            default: x0 = 0; x1 = 0; break;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP: y0 = sign; y1 = 0; break;
            case Gravity.BOTTOM: y0 = 0; y1 = sign; break;
            default: y0 = 0; y1 = 0; break;
        }

        paintDrawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {

                // Called with the drawable's size, so the endpoints scale to it; null positions
                // spread the stops evenly, and CLAMP holds the end colours beyond the line.
                return new LinearGradient(
                        width * x0, height * y0,
                        width * x1, height * y1,
                        stopColors, null,
                        Shader.TileMode.CLAMP);
            }
        });

        return paintDrawable;
    }
}
