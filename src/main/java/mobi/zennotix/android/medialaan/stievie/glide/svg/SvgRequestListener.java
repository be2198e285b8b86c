/*
 * Glide listener for PictureDrawable requests. It puts the target ImageView on a software layer
 * once the drawable is ready and resets it to no layer when loading fails.
 */
package mobi.zennotix.android.medialaan.stievie.glide.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Switches the layer type of the target's {@link android.widget.ImageView} between the default
 * and the software layer for SVG objects.
 */
public final class SvgRequestListener implements RequestListener<PictureDrawable>
{

    @Override
    public final boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource)
    {
        ((ImageView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);
        // Returning false lets Glide carry on with its normal failure handling.
        return false;
    }

    @Override
    public final boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource)
    {
        ((ImageView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Returning false lets Glide set the drawable on the target as usual. The cast above
        // requires an ImageViewTarget, which into(ImageView) supplies.
        return false;
    }
}
