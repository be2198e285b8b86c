package mobi.zennotix.android.medialaan.stievie.glide.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.a.a.c_2;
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
    public final boolean c()
    {
        return false;
    }

    @Override
    public final void a(Context context, @NonNull Glide glide, @NonNull Registry registry)
    {
        // The decoder's output class must be the transcoder's input class, c_2. Only that gives an
        // InputStream a path to a PictureDrawable.
        registry
            .a(c_2.class, PictureDrawable.class, new SvgDrawableTranscoder())
            .a(InputStream.class, c_2.class, new SvgDecoder());
    }
}
