/*
 * Persists offline license records as NO_WRAP Base64 strings in a private SharedPreferences file,
 * one entry per content id.
 */
package com.branovex.android.drm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public final class SharedPrefsKeyStore extends OfflineKeyStore {

    protected final SharedPreferences preferences;

    public SharedPrefsKeyStore(final Context context) {
        this(context, "branovex.offline.keys");
    }

    private SharedPrefsKeyStore(final Context ctx, final String name) {
        this(ctx.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    private SharedPrefsKeyStore(final SharedPreferences prefs) {
        this.preferences = prefs;
    }

    @Override
    protected final void storeKey(final String contentId, final byte[] bytes) {
        // apply writes to disk asynchronously, so loadKey sees the entry at once even before it is
        // persisted.
        preferences.edit().putString(contentId, Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
    }

    @Override
    protected final byte[] loadKey(final String contentId) {
        String bytes = preferences.getString(contentId, null);
        if (bytes != null) {
            return Base64.decode(bytes, Base64.NO_WRAP);
        }
        return null;
    }

    @Override
    protected final boolean removeKey(final String contentId) {
        // Returns true only when an entry existed; the removal is also applied asynchronously.
        if (preferences.contains(contentId)) {
            preferences.edit().remove(contentId).apply();
            return true;
        } else {
            return false;
        }
    }
}
