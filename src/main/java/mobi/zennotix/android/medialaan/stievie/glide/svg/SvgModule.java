package mobi.zennotix.android.medialaan.stievie.glide.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.caverock.androidsvg.SVG;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * This class makes sure that SVG objects can be transcoded into {@link android.graphics.drawable.Drawable}
 */
public class SvgModule extends AppGlideModule
{

    @Override
    public final boolean isManifestParsingEnabled()
    {
        return false;
    }

    @Override
    public final void registerComponents(Context context, @NonNull Glide glide, @NonNull Registry registry)
    {
        // The decoder's output class must be the transcoder's input class, SVG. Only that gives an
        // InputStream a path to a PictureDrawable.
        registry
            .register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
            .append(InputStream.class, SVG.class, new SvgDecoder());
    }
}
