/*
 * Glide transcoder that turns a decoded SVG into a PictureDrawable by recording it into a Picture,
 * so an ImageView can draw the vector content.
 */
package mobi.zennotix.android.medialaan.stievie.glide.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.caverock.androidsvg.SVG;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Converts an SVG into a {@link PictureDrawable} by rendering it to a {@link Picture}.
 */
public final class SvgDrawableTranscoder implements ResourceTranscoder<SVG, PictureDrawable>
{
    @Override
    public final Resource<PictureDrawable> transcode(@NonNull Resource<SVG> toTranscode, @NonNull Options options)
    {
        // No width or height is passed, so the recording uses the SVG's own sizing, not the size
        // Glide requested for the target.
        Picture picture = toTranscode.get().renderToPicture();
        return new SimpleResource<>(new PictureDrawable(picture));
    }
}
