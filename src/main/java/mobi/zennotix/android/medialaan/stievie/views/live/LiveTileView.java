/*
 * A channel tile for the live carousel that shows the current broadcast's thumbnail, channel logo,
 * nicam logos and a progress bar, and fades its metadata and a "live" label in and out around
 * drags. setChannel and setBroadcast bind content and then call onTick, which refreshes progress
 * from the bound channel's broadcast. onScrollStateChanged tracks the scroll state; when a drag
 * starts it shows the metadata at once and schedules a fade after SHOW_DURATION_MS through
 * visibilityHandler. transformItem slides and fades the content while scrolling, but holds still
 * while a pending MESSAGE_HIDE_ALL marks a fade as running.
 */
package mobi.zennotix.android.medialaan.stievie.views.live;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.BindView;

import rx.Observable;

import java.util.List;

import mobi.zennotix.android.common.utils.weakref.WeakHandler;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.database.channels.models.LiveChannel;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;
import mobi.zennotix.android.medialaan.stievie.views.recyclerview.ItemTransformers;
import mobi.zennotix.android.medialaan.stievie.views.v2.ChannelTileView;

public class LiveTileView extends ChannelTileView implements
        CarouselRecyclerView.CarouselListener, ItemTransformers.ItemTransformer {

    /**
     * Message codes for visibilityHandler; MESSAGE_HIDE_ALL has no case in handleMessage and
     * serves only as a marker checked with hasMessages.
     */
    private static final int MESSAGE_SHOW_METADATA = 0x01;
    private static final int MESSAGE_SHOW_LIVE_NOW = 0x03;
    private static final int MESSAGE_HIDE_ALL = 0x05;
    private static final int MESSAGE_FADE_METADATA = 0x02;
    private static final int MESSAGE_FADE_LIVE_NOW = 0x04;
    /**
     * Delay before a scheduled show or fade runs, in milliseconds.
     */
    private static final int SHOW_DURATION_MS = 5000;
    /**
     * Length of each alpha animation, which is also how long MESSAGE_HIDE_ALL stays pending.
     */
    private static final int FADE_DURATION_MS = 500;

    @BindView(R.id.layout_content)
    LinearLayout layoutContent;
    @BindView(R.id.imageview_overlay)
    ImageView imageViewOverlay;
    @BindView(R.id.imageview_title_gradient)
    ImageView imageViewTitleGradient;
    @BindView(R.id.progressbar_live_progress)
    protected ProgressBar progressBar;
    @BindView(R.id.layout_nicam_logos)
    protected LinearLayout layoutNicamLogos;
    /**
     * Not bound from this tile's layout; it is looked up through the parent on attach and stays
     * null if no view there has that id.
     */
    TextView textViewLive;

    /**
     * Lets the very first transformItem call through even while idle, so the initial translation
     * and alpha match the starting position.
     */
    private boolean firstScrollPending = true;
    private LiveChannel channel;
    private MetaDataVisibilityListener metaDataVisibilityListener;

    /**
     * Last state seen in onScrollStateChanged; transformItem returns early while this is idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Used to show/hide metadata of the view consistently. Messages sent with a delay to this handler
     * show or fade the metadata and the live label later on.
     */
    private final WeakHandler<LiveTileView> visibilityHandler = new WeakHandler<LiveTileView>(this) {
        @Override
        public final void handleMessage(Message msg) {
            // The handler holds the view weakly, so a message arriving after the view is gone is
            // dropped.
            LiveTileView view = getReferent();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_FADE_METADATA:
                    view.animateMetaData(false);
                    break;
                case MESSAGE_SHOW_METADATA:
                    view.animateMetaData(true);
                    break;
                case MESSAGE_SHOW_LIVE_NOW:
                    view.animateLiveNow(true);
                    break;
                case MESSAGE_FADE_LIVE_NOW:
                    view.animateLiveNow(false);
                    break;
            }
        }
    };

    public LiveTileView(Context context) {
        this(context, null);
    }

    public LiveTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LiveTileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Searches the whole parent subtree, so the label can sit beside this tile rather than
        // inside it.
        textViewLive = ((ViewGroup)this.getParent()).findViewById(R.id.textview_live);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_tile_live;
    }

    @Override
    public final Observable<String> createThumbnailObservable(final VideoObject content) {
        // Tries SIZE1 first and, on any error, falls back to SIZE2 for the same images.
        return ImageUrlUtils.getImageUrl(Observable.just(content.getImages()), ImageUrlUtils.ImageSize.SIZE1)
                .onErrorResumeNext(o -> selectThumbnailSize(content, o));
    }

    /**
     * The error object o is not used.
     */
    private static Observable<String> selectThumbnailSize(VideoObject content, Object o) {
        return ImageUrlUtils.getImageUrl(Observable.just(content.getImages()), ImageUrlUtils.ImageSize.SIZE2);
    }

    public final void setBroadcast(EpgBroadcast epgBroadcast) {
        super.bindVideo(epgBroadcast);
        List<Nicam> nicams = Nicam.getNicamsAsList(epgBroadcast.getNicams());
        // Logos are rebuilt when the broadcast has at least one. With an empty list, the
        // previous logos are cleared and the layout is hidden.
        if (!nicams.isEmpty()) {
            layoutNicamLogos.removeAllViews();
            setNicamsVisibility(true);
            for (Nicam nicam : nicams) {
                layoutNicamLogos.addView(Nicam.getNicamLogoView(getContext(), nicam));
            }
        } else {
            layoutNicamLogos.removeAllViews();
            setNicamsVisibility(false);
        }

        // Keeps the bound channel's broadcast in step, because onTick reads it from the
        // channel and not from the argument.
        if (channel != null) {
            channel.epgBroadcast = epgBroadcast;
        }
        // Refreshes the progress bar right away instead of waiting for the next tick.
        onTick();
    }

    public final void setChannel(LiveChannel liveChannel) {
        // Don't update the content if it has not changed
        if (liveChannel == null || channel != null && channel.equals(liveChannel)) {
            return;
        }
        // The broadcast is bound before the channel is stored; onTick then reads progress through
        // this.channel.
        super.bindVideo(liveChannel.epgBroadcast);

        this.channel = liveChannel;
        setChannelLogo(liveChannel);

        onTick();
    }

    public void setThumbnailVisibility(boolean visible) {
        // INVISIBLE rather than GONE keeps the thumbnail's space in the layout.
        imageViewThumbnail.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public final boolean isThumbnailVisible() {
        return imageViewThumbnail.getVisibility() == View.VISIBLE;
    }

    public void setMetaDataVisibilityChangedListener(MetaDataVisibilityListener listener) {
        this.metaDataVisibilityListener = listener;
    }

    public void setMetaDataVisibility(boolean metaDataVisibility) {
        showMetaData(metaDataVisibility, false);
    }

    /**
     * Sets metadata visibility
     *
     * @param metaDataVisibility   Boolean indicating visibility of the metadata
     * @param delayed Whether to apply the change after a delay
     */
    public final void showMetaData(boolean metaDataVisibility, boolean delayed) {
        // Cancels any pending metadata show or fade so only the latest request takes effect; for
        // example, showMetaData(false, true) followed by showMetaData(true, false) shows at once
        // and drops the scheduled fade.
        visibilityHandler.removeMessages(MESSAGE_SHOW_METADATA);
        visibilityHandler.removeMessages(MESSAGE_FADE_METADATA);
        if (delayed) {
            Message msg = Message.obtain(
                    visibilityHandler, metaDataVisibility ? MESSAGE_SHOW_METADATA : MESSAGE_FADE_METADATA);
            visibilityHandler.sendMessageDelayed(msg, SHOW_DURATION_MS);
        } else {
            animateMetaData(metaDataVisibility);
        }
    }

    public void setLiveNowVisibility(boolean visible) {
        showLiveNow(visible, false);
    }

    public final void showLiveNow(boolean visible, boolean delayed) {
        // Same cancelling rule as for metadata, applied to the live label's messages.
        visibilityHandler.removeMessages(MESSAGE_SHOW_LIVE_NOW);
        visibilityHandler.removeMessages(MESSAGE_FADE_LIVE_NOW);
        if (delayed) {
            Message msg = Message.obtain(
                    visibilityHandler, visible ? MESSAGE_SHOW_LIVE_NOW : MESSAGE_FADE_LIVE_NOW);
            visibilityHandler.sendMessageDelayed(msg, SHOW_DURATION_MS);
        } else {
            animateLiveNow(visible);
        }
    }

    public void setNicamsVisibility(boolean visible) {
        // GONE, so the logo row takes no space when hidden.
        layoutNicamLogos.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void animateMetaData(boolean visible) {
        // These views fade together; null entries are skipped below.
        final View[] animatedViews = {
                textViewTitle, progressBar, imageViewChannelIcon, imageViewOverlay, imageViewTitleGradient
        };

        for (View view : animatedViews) {
            if (view == null) {
                continue;
            }
            view.animate().alpha(visible ? 1 : 0).withLayer().setDuration(FADE_DURATION_MS).start();
        }
        // Marks the fade as running until it has finished
        visibilityHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_ALL, FADE_DURATION_MS);
        // The listener hears of the change when the fade starts, not when it ends.
        if (metaDataVisibilityListener == null) {
            return;
        }
        metaDataVisibilityListener.onMetaDataVisibilityChanged(visible);
    }

    private void animateLiveNow(boolean visible) {
        // When the label was not found, nothing is animated and no fade marker is posted.
        if (textViewLive != null) {
            textViewLive.animate().alpha(visible ? 1F : 0F).withLayer().setDuration(FADE_DURATION_MS).start();
            // Marks the fade as running until it has finished
            visibilityHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_ALL, FADE_DURATION_MS);
        }
    }

    @Override
    public final void transformItem(View view, float scrollPosition, int orientation) {
        // When the whole view scrolls, we want to animate the views (translate) so they follow the scroll interactions.
        // Only while scrolling and no fade is running, except for the very first call
        if ((scrollState == RecyclerView.SCROLL_STATE_IDLE || visibilityHandler.hasMessages(MESSAGE_HIDE_ALL))
                && !firstScrollPending) {
            return;
        }
        // From here on, the early return above applies whenever the carousel is idle or a fade is
        // running.
        firstScrollPending = false;

        // scrollPosition moves from 0 to +/- 1 depending on scroll direction
        // [-0.9, 0, 0.9] => [0.9, 0, 0.9]
        float absScrollPosition = Math.abs(Math.max(-1, Math.min(1, scrollPosition)));
        //Scroll Position moves from 0 to 1
        float translationY = (getHeight() - layoutContent.getTop()) * absScrollPosition;
        // Example: height 300, content top 200, scrollPosition -0.5 gives abs 0.5, a translation
        // of 50, alpha 0.5 for the content, and 1 - 0.5 * 2 = 0 for the live label.
        layoutContent.setTranslationY(translationY);
        layoutContent.setAlpha(1 - absScrollPosition);
        progressBar.setAlpha(1 - absScrollPosition);
        imageViewChannelIcon.setAlpha(1 - absScrollPosition);
        if (textViewLive != null) {
            // The label fades twice as fast as the rest, reaching 0 at half a scroll step.
            textViewLive.setAlpha(1 - absScrollPosition * 2);
        }
    }

    @Override
    public final void onScrollStateChanged(CarouselRecyclerView parent, int newState) {
        // Dragging started: show the metadata and fade it out again after a delay
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                && scrollState != newState
                && imageViewOverlay.getAlpha() < 1.0f
                && !visibilityHandler.hasMessages(MESSAGE_HIDE_ALL)) {
            // Reached only on the change into dragging, while the overlay is not fully opaque and
            // no fade is marked running; metadata and label appear now, and their fade-out is
            // queued for SHOW_DURATION_MS later.
            setMetaDataVisibility(true);
            setLiveNowVisibility(true);
            showMetaData(false, true);
            showLiveNow(false, true);
        }

        // Stored after the check so the comparison above sees the previous state.
        scrollState = newState;
    }

    @Override
    public final void onPositionSelected(CarouselRecyclerView parent, int position) {
        // NO-OP
    }

    @Override
    public void onTick() {
        // Reads the broadcast from the channel, so without a bound channel the progress bar is
        // left unchanged.
        if (channel != null && channel.epgBroadcast != null) {
            // Progress stays 0 for any status other than LIVE and AIRED; AIRED fills the bar to
            // 100.
            int currentProgressValue = 0;
            Status status = channel.epgBroadcast.getStatus();

            switch (status) {

                case LIVE:
                    currentProgressValue = channel.epgBroadcast.getProgress();
                    break;
                case AIRED:
                    currentProgressValue = 100;
                    break;
                default:
                    break;
            }
            progressBar.setProgress(currentProgressValue);
        }
    }

    /**
     * Called each time animateMetaData starts a fade in or out.
     */
    public interface MetaDataVisibilityListener {
        void onMetaDataVisibilityChanged(boolean visible);
    }
}
