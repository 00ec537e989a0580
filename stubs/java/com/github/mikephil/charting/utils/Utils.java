// Stand-in for MPAndroidChart 3.1.0 Utils (JitPack-only library).
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Scales without the library's init step.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
