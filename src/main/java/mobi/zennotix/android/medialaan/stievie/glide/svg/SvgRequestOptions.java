/*
 * RequestOptions subclass whose b override and applyOptions both call the superclass b with the
 * given options and cast the result to SvgRequestOptions. SvgRequestManager relies on applyOptions
 * to convert plain options.
 */
package mobi.zennotix.android.medialaan.stievie.glide.svg;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options used by {@link SvgRequestManager}.
 */
@SuppressWarnings("unused")
public final class SvgRequestOptions extends RequestOptions implements Cloneable
{
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public final BaseRequestOptions b(@NonNull BaseRequestOptions o)
    {
        return applyOptions(o);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public final SvgRequestOptions applyOptions(@NonNull BaseRequestOptions<?> options)
    {
        return (SvgRequestOptions) super.b(options);
    }

    @NonNull
    @Override
    public final Object clone()
    {
        // Clones by calling the superclass no-argument b, not super.clone.
        return (SvgRequestOptions) super.b();
    }
}
