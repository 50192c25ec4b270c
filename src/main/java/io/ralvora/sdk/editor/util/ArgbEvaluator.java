/*
 * Interpolates between two colours packed as ARGB ints, for use as an animator TypeEvaluator;
 * getInstance exposes one shared instance that holds no state.
 */
package io.ralvora.sdk.editor.util;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ArgbEvaluator implements TypeEvaluator {
    private static final ArgbEvaluator sInstance = new ArgbEvaluator();

    public static ArgbEvaluator getInstance() {
        return sInstance;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {

        // Both values must be Integers or the cast throws; each channel is taken out by shifting
        // its byte down and masking with 0xff.
        int startInt = (Integer) startValue;
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is interpolated on its own and truncated. For example, from 0 to 255 at
        // fraction=0.5 gives 127.
        return ((startA + (int) ((endA - startA) * fraction)) << 24) |
                ((startR + (int) ((endR - startR) * fraction)) << 16) |
                ((startG + (int) ((endG - startG) * fraction)) << 8) |
                ((startB + (int) ((endB - startB) * fraction)) << 0);
    }
}
