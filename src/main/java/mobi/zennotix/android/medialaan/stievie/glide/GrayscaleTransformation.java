/*
 * Glide bitmap transformation that redraws each image through a color matrix that strongly lowers
 * its saturation, keeping the source's size and pixel config. The output bitmap is taken from
 * Glide's bitmap pool when possible.
 */
package mobi.zennotix.android.medialaan.stievie.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public final class GrayscaleTransformation implements Transformation<Bitmap>
{
    private final BitmapPool bitmapPool;
    private final float saturation;

    public GrayscaleTransformation(final Context context)
    {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        // ColorMatrix.setSaturation treats 0 as fully gray and 1 as unchanged, so 0.15 keeps 15
        // percent of the original color strength.
        this.saturation = 0.15f;
    }

    @Override
    @NonNull
    public final Resource<Bitmap> transform(@NonNull final Context context, @NonNull final Resource<Bitmap> resource, final int outWidth, final int outHeight)
    {
        final Bitmap bitmap = resource.get();
        // The output always has the source's width and height. outWidth and outHeight are not
        // used.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        // getConfig can return null for some bitmaps. ARGB_8888 is used in that case so the pool
        // and createBitmap always receive a config.
        final Bitmap.Config config = (bitmap.getConfig() != null) ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap newBitmap = bitmapPool.get(width, height, config);
        if (newBitmap == null)
        {
            // When the pool yields null, a new bitmap of the same size and config is allocated.
            newBitmap = Bitmap.createBitmap(width, height, config);
        }

        final Canvas canvas = new Canvas(newBitmap);
        final ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        final Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        // obtain ties the new bitmap to the pool, so that when Glide releases the resource the
        // bitmap can be reused.
        return BitmapResource.obtain(newBitmap, bitmapPool);
    }

    @Override
    public final void updateDiskCacheKey(@NonNull final MessageDigest messageDigest)
    {
    }
}
