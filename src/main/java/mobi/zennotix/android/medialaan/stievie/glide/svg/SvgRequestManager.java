/*
 * RequestManager subclass that turns every applied option set into SvgRequestOptions and hands out
 * SvgRequestBuilder instances, so options and builders keep this package's types.
 */
package mobi.zennotix.android.medialaan.stievie.glide.svg;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

@SuppressWarnings("WeakerAccess")
public final class SvgRequestManager extends RequestManager
{
    public SvgRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final void a(@NonNull RequestOptions options)
    {
        // Options that are already SvgRequestOptions pass through unchanged. Any other
        // RequestOptions first goes through applyOptions on a new SvgRequestOptions.
        if (options instanceof SvgRequestOptions)
        {
            super.a(options);
        }
        else
        {
            super.a(new SvgRequestOptions().applyOptions(options));
        }
    }

    @NonNull
    @Override
    public final RequestBuilder a(@NonNull Class resourceClass)
    {
        // Each call creates a new SvgRequestBuilder owned by this manager for the requested
        // resource class.
        return new SvgRequestBuilder(a, this, (Class) resourceClass, b);
    }

}
