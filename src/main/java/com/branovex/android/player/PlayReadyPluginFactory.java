/*
 * Factory that returns a new PlayReadyPlugin on every call.
 */
package com.branovex.android.player;

final class PlayReadyPluginFactory implements DrmPluginFactory {
    @Override
    public final RendererPlugin createFactory() {
        return new PlayReadyPlugin();
    }
}
