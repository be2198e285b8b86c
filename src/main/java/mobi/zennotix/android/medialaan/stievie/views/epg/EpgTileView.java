/*
 * A tile for one EPG broadcast that switches between a compact layout for aired or upcoming
 * broadcasts and a full-width layout with a progress bar for live ones. setBroadcast fills the
 * texts and posts onTick. onTick also runs on width changes and as a listener of
 * StievieApplication.sharedJsonSettings while attached, and rebuilds the rules, fonts, gradient,
 * image ratio and thumbnail only when status or progress changed. onMeasure derives the height
 * from the width and the current ratio, so a ratio set in onTick changes the tile's height after
 * requestLayout. Clicks and expired blackouts are reported to an EpgTileListener.
 */
package mobi.zennotix.android.medialaan.stievie.views.epg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import rx.Subscription;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.common.utils.ResourceUtils;
import mobi.zennotix.android.common.views.text.TypefaceUtils;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.EpgBroadcast;
import mobi.zennotix.android.medialaan.stievie.api.epg.models.Status;
import mobi.zennotix.android.medialaan.stievie.api.utils.AvailabilityModel;
import mobi.zennotix.android.medialaan.stievie.application.StievieApplication;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.DelayedCallbackHandler;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.date.DateFormatter;
import mobi.zennotix.android.medialaan.stievie.views.ForegroundImageView;
import mobi.zennotix.android.medialaan.stievie.views.ForegroundRelativeLayout;

/**
 * A {@link android.widget.RelativeLayout} which handles two different states depending
 * on the availability of the underlying broadcast.
 * All the information required for a tile is supplied, namely an {@link java.lang.Enum} Status,
 * the textual represenations and a corresponding thumbnail url.
 */
public class EpgTileView extends ForegroundRelativeLayout implements View.OnClickListener, DelayedCallbackHandler.TickListener {
    @BindView(R.id.textview_title)
    TextView textViewTitle;

    @BindView(R.id.textview_start_time)
    TextView textViewStartTime;

    @BindView(R.id.imageview_thumbnail)
    ForegroundImageView imageViewThumbnail;

    @BindView(R.id.progressbar)
    ProgressBar progressBar;


    /**
     * Thumbnail foreground for the live layout; collapsedGradientDrawable below serves the compact
     * one.
     */
    private final Drawable gradientDrawable;

    private final Drawable collapsedGradientDrawable;

    private final int titleColor;

    private final int startTimeColor;

    /**
     * Image URL lookup in flight; replaced on each load and cancelled on detach so a late result
     * does not land on this tile.
     */
    private Subscription thumbnailSubscription;

    /**
     * Width-to-height ratio read by onMeasure; starts at the collapsed value and onTick switches
     * it by status.
     */
    private float imageRatio;


    private EpgBroadcast broadcast;

    /**
     * Status name joined with progress; null forces the next onTick to rebuild.
     */
    private String lastState;

    private EpgTileListener listener;

    public interface EpgTileListener {
        void onTileClicked(EpgTileView v, EpgBroadcast broadcast);

        void onTileBlackoutExpired(EpgTileView v, EpgBroadcast broadcast);
    }


    public EpgTileView(Context context) {
        this(context, null);
    }


    public EpgTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public EpgTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public EpgTileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_tile_epg, this, true);

        ButterKnife.bind(this);

        imageRatio = ResourceUtils.getFloatDimension(context, R.dimen.image_ratio_epg_collapsed);
        gradientDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.epg_tiles_gradient, null);
        collapsedGradientDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.epg_tiles_collapsed_gradient, null);
        titleColor = ContextCompat.getColor(context, R.color.white);
        startTimeColor = ContextCompat.getColor(context, R.color.epg_listitem_time);

        setBackgroundResource(R.color.epg_listitem_bg);

        setOnClickListener(this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tile receives onTick calls only while attached; removal on detach stops them.
        StievieApplication.sharedJsonSettings.addListener(10, this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StievieApplication.sharedJsonSettings.removeListener(10, this);
        // Cleared so the next attach rebuilds the layout even if nothing changed.
        lastState = null;
        if (thumbnailSubscription != null) {
            thumbnailSubscription.unsubscribe();
            thumbnailSubscription = null;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows width; the parent has already taken the margins off the spec. Example:
        // width 1040, ratio 1.6, gives 1040 / 1.6 = 650. A ratio of 0 or less uses normal measuring.
        if (imageRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width / imageRatio);

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes refresh, because the compact layout sizes text and thumbnail from
        // getMeasuredWidth.
        if (w != oldw) {
            onTick();
        }
    }


    public final void setBroadcast(EpgBroadcast broadcast) {
        // broadcast must be non-null, as its fields are read right away.
        this.broadcast = broadcast;
        if (textViewTitle != null) {
            textViewTitle.setText(broadcast.getTitle());
        }

        final String startTime = DateFormatter.formatWeekday(broadcast.getBroadcastDate());
        textViewStartTime.setText(startTime);

        // Clears the previous image so a reused tile does not keep the old thumbnail while the new
        // one loads.
        Glide.with(this).clear(imageViewThumbnail);

        // Forces onTick to rebuild even when the new broadcast has the same status and progress as
        // the old one.
        lastState = null;

        // Posted rather than called directly; onTick reads getMeasuredWidth, which is 0 before the
        // first measure.
        post(this::onTick);
    }

    private void loadThumbnail(EpgBroadcast b) {
        // Any earlier lookup is cancelled first, so only the latest broadcast's image is applied.
        if (thumbnailSubscription != null) {
            thumbnailSubscription.unsubscribe();
            thumbnailSubscription = null;
        }

        thumbnailSubscription = ImageUrlUtils.getLargeImageUrl(b)
            .compose(new LogoutAction())
            .subscribe(new RxLoggingObserver() {
                @Override
                public void onNext(Object o) {
                    String url = (String) o;
                    imageViewThumbnail.setVisibility(VISIBLE);
                    // Loads with the application context, while setBroadcast clears using the
                    // view.
                    Glide
                        .with(imageViewThumbnail.getContext().getApplicationContext())
                        .load(url)
                        .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform().placeholder((Drawable) null))
                        .into(imageViewThumbnail);
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // INVISIBLE, not GONE, keeps the thumbnail's space so the text layout does not
                    // shift.
                    imageViewThumbnail.setVisibility(INVISIBLE);
                }
            });
    }


    @Override
    public void onClick(View v) {
        // Ignores clicks until a listener and a broadcast are set.
        if (v == this && listener != null && broadcast != null) {
            listener.onTileClicked(this, broadcast);
        }
    }


    @Override
    public void onTick() {
        if (broadcast == null) {
            return;
        }

        // Example key: status LIVE with progress 42 gives LIVE42; an unchanged key skips all
        // layout work.
        final String newState = broadcast.getStatus().name() + broadcast.getProgress();
        if (lastState == null || !lastState.equals(newState)) {
            final Status status = broadcast.getStatus();
            final int progress = broadcast.getProgress();

            RelativeLayout.LayoutParams startTimeLayoutParams = (RelativeLayout.LayoutParams) textViewStartTime.getLayoutParams();
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textViewTitle.getLayoutParams();
            RelativeLayout.LayoutParams thumbnailLayoutParams = (RelativeLayout.LayoutParams) imageViewThumbnail.getLayoutParams();

            switch (status) {
                case AIRED:
                case NOT_YET_AIRED:
                    progressBar.setVisibility(GONE);

                    TypefaceUtils.applyFromResource(R.string.typeface_light, textViewTitle);
                    TypefaceUtils.applyFromResource(R.string.typeface_light, textViewStartTime);

                    textViewStartTime.setTextColor(startTimeColor);

                    // Text takes two thirds of the width, e.g. 1040 px gives 686.
                    textLayoutParams.width = (int) (getMeasuredWidth() * 0.66f);
                    // ABOVE rules left by the live layout are removed before the stacking rules
                    // are added, since the same params objects are edited in place.
                    textLayoutParams.removeRule(RelativeLayout.ABOVE);
                    startTimeLayoutParams.removeRule(RelativeLayout.ABOVE);
                    startTimeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    textLayoutParams.addRule(RelativeLayout.BELOW, R.id.textview_start_time);

                    imageViewThumbnail.setSupportForeground(collapsedGradientDrawable);
                    // Thumbnail width is the tile width times a float dimension, anchored to the
                    // right edge.
                    thumbnailLayoutParams.width = (int) (getMeasuredWidth() * ResourceUtils.getFloatDimension(getContext(), R.dimen.image_width_epg_collapsed));
                    thumbnailLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    // A new ratio only affects height once the requestLayout below triggers
                    // onMeasure.
                    imageRatio = ResourceUtils.getFloatDimension(getContext(), R.dimen.image_ratio_epg_collapsed);

                    loadThumbnail(broadcast);
                    break;

                case LIVE:
                    progressBar.setVisibility(VISIBLE);

                    TypefaceUtils.applyFromResource(R.string.typeface_regular, textViewTitle);
                    TypefaceUtils.applyFromResource(R.string.typeface_regular, textViewStartTime);

                    textViewStartTime.setTextColor(titleColor);

                    // Reverse of the compact rules: start time above the title, and the title
                    // above the progress bar.
                    textLayoutParams.width = LayoutParams.WRAP_CONTENT;
                    startTimeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                    textLayoutParams.removeRule(RelativeLayout.BELOW);
                    textLayoutParams.addRule(RelativeLayout.ABOVE, R.id.progressbar);
                    startTimeLayoutParams.addRule(RelativeLayout.ABOVE, R.id.textview_title);

                    imageViewThumbnail.setSupportForeground(gradientDrawable);
                    thumbnailLayoutParams.width = LayoutParams.MATCH_PARENT;
                    thumbnailLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    imageRatio = ResourceUtils.getFloatDimension(getContext(), R.dimen.image_ratio_epg);

                    loadThumbnail(broadcast);
                    break;
            }

            // Needed because layout params and imageRatio were changed in place.
            requestLayout();

            // Progress is set only for LIVE; the other statuses hide the bar.
            if (status == Status.LIVE) {
                progressBar.setProgress(progress);
            }

            lastState = newState;
        }

        // Checked on every tick, even when the key is unchanged, so the listener may be called
        // again on each tick while the blackout stays expired.
        if (listener != null && AvailabilityModel.isBlackoutExpired(broadcast)) {
            listener.onTileBlackoutExpired(this, broadcast);
        }
    }


    public void setListener(EpgTileListener listener) {
        this.listener = listener;
    }
}
