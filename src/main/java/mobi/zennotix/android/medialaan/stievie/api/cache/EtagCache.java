/*
 * Builds an OkHttp disk cache under the app cache directory, capped at 100 * 1024 = 102400 bytes.
 */
package mobi.zennotix.android.medialaan.stievie.api.cache;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;

public final class EtagCache
{

    private final static long   maxSize   = 100 * 1024; // 100 kb
    private final static String cacheName = "etag_cache";


    private EtagCache()
    {

    }


    /**
     * Returns null when the context is null; otherwise the folder is created if it is absent
     * before the Cache is built.
     */
    public static Cache create(Context context)
    {
        final File cacheDir = context == null ? null : new File(context.getCacheDir(), cacheName);

        if (null != cacheDir && !cacheDir.exists())
        {
            cacheDir.mkdirs();
        }

        return cacheDir!= null ? new Cache(cacheDir, maxSize) : null;
    }
}
