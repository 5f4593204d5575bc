package util.unit;

import android.content.Context;

public class DisplayUnitConverter {

    /**
     * Converts density-independent pixels to pixels of the context's display, rounded.
     */
    public static int dpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
