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

    /**
     * The casts assume the target wraps an ImageView. Any other target throws ClassCastException.
     * Returning false lets the target handle the result as usual.
     */
    @Override
    public final boolean a(Target<PictureDrawable> target)
    {
        ((ImageView) ((com.bumptech.glide.f.a.d_2) target).e()).setLayerType(View.LAYER_TYPE_NONE, null);
        return false;
    }

    /**
     * This sets the software layer. It returns false so the target still handles the result.
     */
    @Override
    public final boolean b(Target target)
    {
        ((ImageView) ((com.bumptech.glide.f.a.d_2) target).e()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
