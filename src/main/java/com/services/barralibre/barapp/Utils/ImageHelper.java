/*
 * Uses the context's display density as the multiplier, so 10 dp at density 1.5 gives 15 px, and 3
 * dp at 1.5 rounds 4.5 up to 5.
 */
package com.services.barralibre.barapp.Utils;

import android.content.Context;

public class ImageHelper {

    /**
     * Density-independent pixels to screen pixels, rounded.
     */
    public static int convertDpToPixel(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
