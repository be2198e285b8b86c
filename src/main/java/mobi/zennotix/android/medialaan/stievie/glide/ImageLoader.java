/*
 * Wraps a Glide RequestManager, bound to a Context or a Fragment by the two from factories. It
 * offers calls that load URLs into ImageViews, load SVGs through a prebuilt PictureDrawable
 * request, prefetch files into the disk cache, or clear a view. Each method handles an empty URL
 * or a null view in its own way: it skips the work, shows the placeholder, or clears the view.
 */
package mobi.zennotix.android.medialaan.stievie.glide;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import mobi.zennotix.android.medialaan.stievie.glide.svg.SvgRequestListener;

/**
 * Object responsible for wrapping a {@link com.bumptech.glide.RequestManager}.
 * Put all your fancy image loading logic for Glide here.
 */
public final class ImageLoader
{

    /**
     * Built once per loader in the constructor. Its PictureDrawable output depends on the SVG
     * decoder and transcoder registered with Glide, and its listener switches the target view's
     * layer type.
     */
    @NonNull
    private final RequestBuilder<PictureDrawable> svgRequestBuilder;

    @NonNull
    public final RequestManager requestManager;

    private ImageLoader(@NonNull RequestManager requestManager)
    {
        //noinspection unchecked
        this.requestManager = requestManager;
        //noinspection unchecked
        this.svgRequestBuilder = requestManager
            .as(PictureDrawable.class)
            .listener(new SvgRequestListener());
    }

    public static ImageLoader from(@NonNull Context context)
    {
        return new ImageLoader(Glide.with(context));
    }

    /**
     * Passing the fragment ties these requests to its lifecycle, so Glide pauses and clears them
     * along with it.
     */
    public static ImageLoader from(@NonNull Fragment fragment)
    {
        return new ImageLoader(Glide.with(fragment));
    }

    public final void loadSvg(ImageView view, String url)
    {
        // An empty or null URL does nothing and leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(url))
        {
            // The string is parsed into a Uri, which becomes the request model. AUTOMATIC lets
            // Glide decide what to keep on disk.
            svgRequestBuilder
                .load(Uri.parse(url))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(view);
        }
    }

    public final void loadWithPlaceholder(@Nullable ImageView view, String imageUrl, @DrawableRes int placeholderRes)
    {
        if (view == null)
        {
            return;
        }
        // With a URL, the placeholder shows while the image loads. Without one, the placeholder
        // resource itself becomes the image and is center-cropped just as a loaded URL would be.
        if (!TextUtils.isEmpty(imageUrl))
        {
            requestManager
                .load(imageUrl)
                .apply(new RequestOptions().centerCrop().placeholder(placeholderRes))
                .into(view);
        }
        else
        {
            requestManager
                .load(placeholderRes)
                .apply(new RequestOptions().centerCrop())
                .into(view);
        }
    }

    public final void loadImage(@Nullable ImageView view, String imageUrl)
    {
        if (view == null)
        {
            return;
        }
        if (!TextUtils.isEmpty(imageUrl))
        {
            // RESOURCE keeps the decoded, transformed image on disk rather than the raw download.
            requestManager
                .load(imageUrl)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .into(view);
        }
        else
        {
            // An empty URL clears the view, which cancels any pending load into it and releases
            // its current image, so a reused view shows no stale picture.
            requestManager.clear(view);
        }
    }

    public final void preload(String iconUrl)
    {
        if (!TextUtils.isEmpty(iconUrl))
        {
            // downloadOnly fetches the file into Glide's disk cache without decoding it or needing
            // a target. The future from submit is not kept, so nothing waits for the download or
            // sees its result.
            requestManager
                .downloadOnly()
                .load(iconUrl)
                .submit();
        }
    }

    public final void clear(@Nullable ImageView view)
    {
        if (view != null)
        {
            requestManager.clear(view);
        }
    }

}
