/*
 * Adds subtitle rendering to the player. The constructor registers a provider whose getPlugin
 * returns a new ExoSubtitleComponent, and createFactory returns a RendererPlugin that builds
 * ExoPlayer TextRenderers only for subtitle tracks. Those renderers decode through decoderFactory,
 * which maps sample mime types to decoder classes loaded by reflection. A SubtitleViewOutput
 * passes the cues to the SubtitleView registered under SubtitlesPlugin.subtitleLayoutId.
 * createRenderer requires an ExoSubtitleComponent to be present in the controller's plugin list
 * and hands it the same output through setListener.
 */
package com.branovex.android.player;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.branovex.logging.Logger;
import com.branovex.android.PlayerSDK;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.android.subtitles.SubtitlesStyle;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderFactory;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.ui.SubtitleView;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class SubtitleComponent implements DrmPluginFactory {
    /**
     * supportsFormat and createDecoder share findDecoderClass, so a format is reported as
     * supported exactly when its decoder class can be loaded.
     */
    SubtitleDecoderFactory decoderFactory = new SubtitleDecoderFactory() {
        @Override
        public final boolean supportsFormat(Format format) {
            return findDecoderClass(format.sampleMimeType) != null;
        }

        @Override
        public final SubtitleDecoder createDecoder(Format format) {
            try {
                Class decoderClass = findDecoderClass(format.sampleMimeType);
                if (decoderClass != null) {
                    // CEA-608 decoders need the mime type and the accessibility channel
                    if (format.sampleMimeType.equals("application/cea-608") || format.sampleMimeType.equals("application/x-mp4-cea-608")) {
                        return (SubtitleDecoder) decoderClass.asSubclass(SubtitleDecoder.class).getConstructor(String.class, Integer.TYPE).newInstance(format.sampleMimeType, Integer.valueOf(format.accessibilityChannel));
                    }
                    return (SubtitleDecoder) decoderClass.asSubclass(SubtitleDecoder.class).getConstructor(new Class[0]).newInstance(new Object[0]);
                }
                // This exception is thrown inside the try, so the catch below rewraps it as an
                // IllegalStateException, just like any reflection failure.
                throw new IllegalArgumentException("Attempted to create decoder for unsupported format");
            } catch (Exception e) {
                throw new IllegalStateException("Unexpected error instantiating decoder", e);
            }
        }

        // Works in two steps, mime type to an index and index to a class name. For example,
        // "text/vtt" gives 0 and WebvttDecoder, and both CEA-608 types give Cea608Decoder. A null
        // or unknown mime type yields null.
        private static Class<?> findDecoderClass(String mimeType) {
            if (mimeType == null) {
                return null;
            }
            try {
                int i = -1;
                switch (mimeType) {
                    case "application/x-mp4-vtt":
                        i = 2;
                        break;
                    case "text/vtt":
                        i = 0;
                        break;
                    case "application/x-quicktime-tx3g":
                        i = 4;
                        break;
                    case "application/x-mp4-cea-608":
                        i = 6;
                        break;
                    case "application/cea-608":
                        i = 5;
                        break;
                    case "application/x-subrip":
                        i = 3;
                        break;
                    case "application/ttml+xml":
                        i = 1;
                        break;
                    default:
                        break;
                }
                switch (i) {
                    case 0:
                        return Class.forName("com.google.android.exoplayer2.text.webvtt.WebvttDecoder");
                    case 1:
                        return Class.forName("com.google.android.exoplayer2.text.ttml.RelaxedTtmlDecoder");
                    case 2:
                        return Class.forName("com.google.android.exoplayer2.text.webvtt.Mp4WebvttDecoder");
                    case 3:
                        return Class.forName("com.google.android.exoplayer2.text.subrip.SubripDecoder");
                    case 4:
                        return Class.forName("com.google.android.exoplayer2.text.tx3g.Tx3gDecoder");
                    case 5:
                    case 6:
                        return Class.forName("com.google.android.exoplayer2.text.cea.Cea608Decoder");
                    default:
                        return null;
                }
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    };

    /**
     * Reports its own class as the plugin class, which is the key createRenderer uses to find this
     * component among the controller's plugins.
     */
    public static class ExoSubtitleComponent extends ViewAttachmentHolder {
        @Override
        public final Class getPluginClass() {
            return ExoSubtitleComponent.class;
        }
    }

    public SubtitleComponent() {
        PlayerSDK.registerControllerPlugin(new SubtitleComponentProvider((byte) 0));
    }

    @Override
    public final RendererPlugin createFactory() {
        return new SubtitleComponentFactory();
    }

    final class SubtitleComponentFactory implements RendererPlugin {
        @Override
        public final boolean isUsable() {
            return false;
        }

        @Override
        public final boolean supportsTrackType(TrackType trackType, DrmConfiguration configuration) {
            return trackType == TrackType.Subtitle;
        }

        @Override
        public final RendererCapabilities createRendererCapabilities(Context context, TrackType trackType, DrmConfiguration configuration) {
            if (supportsTrackType(trackType, configuration)) {
                return createTextRenderer(null, null, null);
            }
            return null;
        }

        @Override
        public final RendererHolder createRenderer(TrackType trackType, PlayerController playerController, DrmConfiguration drmConfiguration) {
            if (supportsTrackType(trackType, drmConfiguration)) {
                // The view is looked up first and may be null. A missing view is only logged
                // below, while a missing component is fatal.
                SubtitleView subtitleView = (SubtitleView) playerController.getComponentView(SubtitlesPlugin.subtitleLayoutId);
                PluginProvider.Plugin plugin = null;
                // Takes the first plugin whose getPluginClass equals ExoSubtitleComponent.class.
                Iterator it = playerController.plugins.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    PluginProvider.Plugin candidate = (PluginProvider.Plugin) it.next();
                    if (candidate.getPluginClass().equals(ExoSubtitleComponent.class)) {
                        plugin = candidate;
                        break;
                    }
                }
                ExoSubtitleComponent exoSubtitleComponent = (ExoSubtitleComponent) plugin;
                if (exoSubtitleComponent != null) {
                    // Without a view the renderer is still created; its cues are logged and
                    // dropped until attach supplies a view.
                    if (subtitleView == null) {
                        Logger.e("DefaultSubtitles", "SubtitleView component View not found.");
                    } else {
                        // Applies the SubtitlesStyle defaults again each time a renderer is
                        // created, overwriting any style set earlier on this view.
                        subtitleView.setStyle(new CaptionStyleCompat(SubtitlesStyle.defaultTextColor, SubtitlesStyle.defaultBackgroundColor, SubtitlesStyle.defaultWindowColor, SubtitlesStyle.defaultAlignment, SubtitlesStyle.defaultEdgeColor, SubtitlesStyle.defaultTypeface));
                    }
                    // Output is delivered on the looper of the controller's event handler, and the
                    // renderer is paired with the subtitle layout id.
                    return new RendererHolder(createTextRenderer(subtitleView, playerController.eventHandler.getLooper(), exoSubtitleComponent), SubtitlesPlugin.subtitleLayoutId);
                }
                throw new IllegalStateException("ExoSubtitleComponent not found in PlayerController");
            }
            return null;
        }

        /**
         * A single SubtitleViewOutput serves as the TextRenderer's output and as the component's
         * listener, so both deliver cues to the same view field.
         */
        private TextRenderer createTextRenderer(SubtitleView subtitleView, Looper looper, ExoSubtitleComponent exoSubtitleComponent) {
            SubtitleViewOutput subtitleViewOutput = new SubtitleViewOutput(subtitleView);
            if (exoSubtitleComponent != null) {
                exoSubtitleComponent.setListener(subtitleViewOutput);
            }
            return new TextRenderer(subtitleViewOutput, looper, SubtitleComponent.this.decoderFactory);
        }

        final class SubtitleViewOutput implements PluginProvider.ViewPlugin, TextOutput {
            private SubtitleView subtitleView;

            SubtitleViewOutput(SubtitleView subtitleView) {
                this.subtitleView = subtitleView;
            }

            /**
             * Runs whenever the renderer publishes cues. They go to whichever view is current,
             * which attach may have replaced.
             */
            @Override
            public final void onCues(List<Cue> cues) {
                SubtitleView view = this.subtitleView;
                if (view != null) {
                    view.setCues(cues);
                } else {
                    Logger.info("DefaultSubtitles", "onCues with null SubtitleView");
                }
            }

            @Override
            public final void attach(PlayerController playerController) {
                // Replaces the view passed to the constructor with the controller's current one,
                // which may be null.
                this.subtitleView = (SubtitleView) playerController.getComponentView(SubtitlesPlugin.subtitleLayoutId);
            }

            @Override
            public final Collection<Pair<Integer, View>> createViews(ViewGroup viewGroup) {
                int layoutId = SubtitlesPlugin.subtitleLayoutId;
                View view = viewGroup.findViewById(layoutId);
                if (view == null) {
                    Logger.info("ViewScanner", SubtitleView.class.getSimpleName() + " not found");
                    return Collections.emptyList();
                } else if (SubtitleView.class.isInstance(view)) {
                    Logger.info("ViewScanner", "Found " + view.getClass().getSimpleName() + ": " + view);
                    return Collections.singletonList(new Pair<>(Integer.valueOf(layoutId), view));
                } else {
                    throw new IllegalArgumentException("ViewScanner: Expected View with id " + layoutId + " to be a " + SubtitleView.class.getSimpleName());
                }
            }
        }
    }

    final class SubtitleComponentProvider implements PluginProvider {
        private SubtitleComponentProvider() {
        }

        SubtitleComponentProvider(byte unused) {
            this();
        }

        /**
         * A new ExoSubtitleComponent is created on every call; no instance is cached.
         */
        @Override
        public final Plugin getPlugin() {
            return new ExoSubtitleComponent();
        }
    }
}
