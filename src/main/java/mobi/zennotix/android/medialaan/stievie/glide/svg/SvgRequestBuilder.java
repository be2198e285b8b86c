/*
 * RequestBuilder subclass whose overrides call a superclass method and cast the result to
 * SvgRequestBuilder, so a chain of builder calls keeps this type. Instances come from
 * SvgRequestManager.a(Class), which passes itself as the owning manager. Both overrides that take
 * a BaseRequestOptions go through applyRequestOptions, and clone calls the superclass no-argument
 * a. Each cast holds only while the superclass call returns an SvgRequestBuilder. Any other object
 * throws ClassCastException at the cast.
 */
package mobi.zennotix.android.medialaan.stievie.glide.svg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * The superclass is the raw RequestBuilder type, so TranscodeType only appears in the
 * constructor's class argument and in unchecked casts, which the compiler does not verify.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class SvgRequestBuilder<TranscodeType> extends RequestBuilder implements Cloneable
{
    // Routed through applyRequestOptions, so callers receive the object cast to SvgRequestBuilder.
    @Override
    @NonNull
    public final RequestBuilder a(@NonNull BaseRequestOptions o)
    {
        return applyRequestOptions(o);
    }

    // This b override also goes through applyRequestOptions, so the options reach the superclass
    // a, never the superclass b.
    @Override
    @NonNull
    public final BaseRequestOptions b(@NonNull BaseRequestOptions o)
    {
        return applyRequestOptions(o);
    }

    // Package-private, so only code in this package, such as SvgRequestManager, can create a
    // builder. The arguments pass unchanged to the RequestBuilder constructor.
    SvgRequestBuilder(@NonNull Glide glide, RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, Context context)
    {
        super(glide, requestManager, transcodeClass, context);
    }

    // Shared by the two options overrides. The cast is unchecked for the type argument.
    @NonNull
    private SvgRequestBuilder<TranscodeType> applyRequestOptions(final BaseRequestOptions<?> options)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(options);
    }

    @NonNull
    @Override
    public final RequestBuilder a()
    {
        return (SvgRequestBuilder<TranscodeType>) super.a();
    }

    @NonNull
    @Override
    public final RequestBuilder a(@DrawableRes Integer resourceId)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @NonNull
    @Override
    public final RequestBuilder a(@Nullable Uri uri)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(uri);
    }

    @NonNull
    @Override
    public final RequestBuilder a(@Nullable String string)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(string);
    }

    @NonNull
    @Override
    public final RequestBuilder a(@Nullable Object o)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(o);
    }

    @NonNull
    @Override
    public final RequestBuilder b(@Nullable RequestListener listener)
    {
        return (SvgRequestBuilder<TranscodeType>) super.b(listener);
    }

    @NonNull
    @Override
    public final RequestBuilder a(@Nullable RequestListener listener)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(listener);
    }

    // From here on, the overrides declare BaseRequestOptions as their return type but still cast
    // to SvgRequestBuilder. Each one therefore needs the superclass call to return an
    // SvgRequestBuilder, even though callers only see the broader type.
    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions f()
    {
        return (SvgRequestBuilder<TranscodeType>) super.f();
    }

    @NonNull
    @Override
    public final BaseRequestOptions a(@NonNull Transformation transformation)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(transformation);
    }

    @NonNull
    @Override
    public final BaseRequestOptions e()
    {
        return (SvgRequestBuilder<TranscodeType>) super.e();
    }

    @NonNull
    @Override
    public final BaseRequestOptions d()
    {
        return (SvgRequestBuilder<TranscodeType>) super.d();
    }

    @NonNull
    @Override
    @CheckResult
    public final BaseRequestOptions c()
    {
        return (SvgRequestBuilder<TranscodeType>) super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public final BaseRequestOptions a(@NonNull DownsampleStrategy strategy)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public final BaseRequestOptions a(@NonNull Class resourceClass)
    {
        // The raw Class argument is cast to Class<?> to match the superclass signature. The cast
        // changes only the static type, not the value.
        return (SvgRequestBuilder<TranscodeType>) super.a((Class<?>) resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public final BaseRequestOptions a(@NonNull Option option, @NonNull Object value)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(option, value);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions b()
    {
        return (SvgRequestBuilder<TranscodeType>) super.b();
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@NonNull Key option)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(option);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(int overrideWidth, int overrideHeight)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(overrideWidth, overrideHeight);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions b(boolean isMemoryCacheable)
    {
        return (SvgRequestBuilder<TranscodeType>) super.b(isMemoryCacheable);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@DrawableRes int resourceId)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@Nullable Drawable errorDrawable)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(errorDrawable);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@NonNull Priority priority)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(priority);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(@NonNull DiskCacheStrategy diskCacheStrategy)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(diskCacheStrategy);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(boolean isCacheable)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(isCacheable);
    }

    @Override
    @CheckResult
    @NonNull
    public final BaseRequestOptions a(float sizeMultiplier)
    {
        return (SvgRequestBuilder<TranscodeType>) super.a(sizeMultiplier);
    }

    // Cloning calls the superclass no-argument a, the same call the a() override makes, and this
    // method never calls super.clone.
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public final Object clone()
    {
         return (SvgRequestBuilder) super.a();
    }


}
