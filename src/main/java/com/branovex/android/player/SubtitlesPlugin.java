package com.branovex.android.player;

import android.view.View;

import com.branovex.android.PlayerSDK;
import com.branovex.android.SdkPlugin;
import com.branovex.android.player.PlayerViewPlugin.ViewComponent;
import com.branovex.android.subtitles.DefaultSubtitleMarker;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Plugin that registers the default components, the subtitles view and the player plugins.
 */
public final class SubtitlesPlugin extends SdkPlugin {

    /**
     * The layout returned by the subtitle view component.
     */
    public static final int subtitleLayoutId = be.stievie.R.id.presto_exo_subtitle_view;

    @Override
    public void register() {
        PlayerSDK.registerRenderer(new BranovexRendererFactory());
        PlayerSDK.registerRenderer(new WidevineBuilderFactory());
        PlayerSDK.registerRenderer(new PlayReadyPluginFactory());
        PlayerSDK.registerRenderer(new SubtitleComponent());

        // Register the subtitles component as default. If the implementer wants something special, he can register there component after us as view component
        PlayerSDK.registerPlayerViewPlugin(new DefaultSubtitlesComponentFactory());
        PlayerSDK.logSink = new DefaultSubtitleMarker();
        // Add PlayerPlugin builder
        PlayerSDK.registerPlayerPlugin(new DashPlayerPlugin());
        PlayerSDK.registerPlayerPlugin(new ExtractorPlayerPlugin2());
        PlayerSDK.registerPlayerPlugin(new SsPlayerPlugin());
        PlayerSDK.registerPlayerPlugin(new ExtractorPlayerPlugin());
    }

    private static final class DefaultSubtitlesComponentFactory implements PlayerViewPlugin {

        @Override
        public PlayerViewPlugin.PlayerViewComponent getComponentClass() {
            return new SubtitleViewComponent();
        }

        @Override
        public String toString() {
            // Name under which the default subtitle view factory is listed.
            return "DefaultSubtitlesViewComponent";
        }
    }

    static final class SubtitleViewComponent extends ViewComponent {

        @Override
        protected int getViewId() {
            return subtitleLayoutId;
        }

        @Override
        protected View createView(PlayerView playerView) {
            // The view is created with the player view's context.
            return new SubtitleView(playerView.getContext());
        }

        /**
         * Reports the base ViewComponent class rather than its own class.
         */
        @Override
        public Class getComponentClass() {
            return ViewComponent.class;
        }

        @Override
        protected void bindView(PlayerView playerView, View rootView) {
            // The cast requires rootView to be a SubtitleView. Any other view throws
            // ClassCastException.
            SubtitleView subtitleView = (SubtitleView) rootView;
            // Subtitles are attached to the root view of the player view.
            playerView.getRootView().addView(subtitleView);
        }

    }
}
