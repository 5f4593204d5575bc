package util.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import util.math.Size;

public class BitmapUtil {

    private final Bitmap bitmap;

    public BitmapUtil(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Largest power of two that keeps both sides of the decoded image at least as large as the
     * requested size. options must hold the bounds from a decode with inJustDecodeBounds.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Scales the bitmap to fill the size and crops what lies outside, keeping the aspect ratio.
     */
    public Bitmap scaleToSize(Size size) {
        float scale = Math.max((float) size.getWidth() / bitmap.getWidth(), (float) size.getHeight() / bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createBitmap(scaled, (width - size.getWidth()) / 2, (height - size.getHeight()) / 2,
                Math.min(size.getWidth(), width), Math.min(size.getHeight(), height));
    }
}
