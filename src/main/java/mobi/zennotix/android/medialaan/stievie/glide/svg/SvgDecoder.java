package mobi.zennotix.android.medialaan.stievie.glide.svg;

import androidx.annotation.NonNull;

import com.caverock.androidsvg.SVG;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an SVG internal representation from an {@link InputStream}
 */
public final class SvgDecoder implements ResourceDecoder<InputStream, SVG>
{
    /**
     * Every stream is accepted. A stream that is not SVG fails only during decoding.
     */
    @Override
    public final boolean handles(@NonNull InputStream source, @NonNull Options options)
    {
        return true;
    }

    @Override
    public final Resource<SVG> decode(@NonNull InputStream source, final int width, final int height, @NonNull Options options) throws IOException
    {
        // The target width and height are ignored, so the decoded result does not depend on the
        // requested size. The stream is left open.
        return decodeStream(source);
    }

    /**
     * Decodes SVG object from an {@link InputStream}. Note that this method does -not- close the
     * stream
     *
     * @param source The input stream that holds SVG data.
     * @return SVG object
     * @throws IOException Thrown when the stream does not represent parsable SVG data
     */
    private static Resource<SVG> decodeStream(@NonNull InputStream source) throws IOException
    {
        try
        {
            SVG svg = SVG.getFromInputStream(source);
            return new SimpleResource<>(svg);
        }
        catch (com.caverock.androidsvg.SVGParseException ex)
        {
            // An SVGParseException from getFromInputStream is rethrown as IOException, the only checked exception this
            // decoder declares. The cause is kept.
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }
}
