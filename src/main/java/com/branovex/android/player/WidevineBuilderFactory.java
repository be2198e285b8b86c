/*
 * Supplies a new WidevineTrackBuilder each time the renderer plugin list is built.
 */
package com.branovex.android.player;

final class WidevineBuilderFactory implements DrmPluginFactory {
    @Override public RendererPlugin createFactory() {
        return new WidevineTrackBuilder();
    }
}
