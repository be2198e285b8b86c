package mobi.zennotix.android.medialaan.stievie.views.v2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.RequestManager;

import rx.Observable;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.interfaces.models.VideoObject;
import mobi.zennotix.android.medialaan.stievie.application.StievieApplication;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.ui.DelayedCallbackHandler;
import mobi.zennotix.android.medialaan.stievie.ui.ImageUrlUtils;
import mobi.zennotix.android.medialaan.stievie.views.ForegroundRelativeLayout;

/**
 * Base tile view showing a title and a thumbnail.
 */
public abstract class BaseTileView extends ForegroundRelativeLayout implements DelayedCallbackHandler.TickListener {

    @BindView(R.id.textview_title) protected TextView textViewTitle;
    @BindView(R.id.imageview_thumbnail) protected ImageView imageViewThumbnail;
    protected RequestManager requestManager;

    private VideoObject video;
    private float ratio;
    private int orientation;


    public BaseTileView(Context context) {
        this(context, null);
    }

    public BaseTileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaseTileView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);

        // Inflate before binding, because ButterKnife looks the ids up among the inflated
        // children. This runs inside the constructor, so subclasses must return a constant layout
        // id that does not rely on their own fields.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        ButterKnife.bind(this);

        TypedArray ratioTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioView);
        // When the attribute is missing the ratio is -1, and any ratio of zero or less leaves
        // onMeasure to size the view normally.
        ratio = ratioTypedArray.getFloat(R.styleable.RatioView_ratio, -1f);
        ratioTypedArray.recycle();

        TypedArray orientationTypedArray = context.obtainStyledAttributes(attrs, R.styleable.OrientationView);
        // Tiles default to vertical, which means the width is given and the height is derived.
        orientation = orientationTypedArray.getInteger(R.styleable.OrientationView_android_orientation, LinearLayout.VERTICAL);
        orientationTypedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered under key 10 only while attached; onDetachedFromWindow removes it with the
        // same key.
        StievieApplication.sharedJsonSettings.addListener(10, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        StievieApplication.sharedJsonSettings.removeListener(10, this);
    }

    @Override
    public void onTick() {
        // override if progress updates should be done
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The ratio is width over height; the parent has already taken the margins off the specs.
        // Vertical example: 344 wide and ratio 16/9 gives a height of (int)(344 / 1.777) = 193.
        // Horizontal example: 200 high and ratio 1.5 gives a width of 300.
        if (ratio > 0) {
            if (orientation == LinearLayout.VERTICAL) {
                float width = MeasureSpec.getSize(widthMeasureSpec);
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY));
            } else {
                float height = MeasureSpec.getSize(heightMeasureSpec);
                super.onMeasure(MeasureSpec.makeMeasureSpec((int) (height * ratio), MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    /**
     * Set the image aspect ratio.
     *
     * @param ratio The width/height ratio.
     */
    public void setRatio(float ratio) {
        // requestLayout makes onMeasure apply the new ratio. A value of zero or less returns to
        // plain measuring.
        this.ratio = ratio;
        requestLayout();
    }

    /**
     * Get the image aspect ratio.
     *
     * @return The width/height ratio.
     */
    public float getRatio() {
        return ratio;
    }

    /**
     * Set the image orientation.
     *
     * @param orientation The orientation.
     * @see LinearLayout#HORIZONTAL
     * @see LinearLayout#VERTICAL
     */
    public void setOrientation(int orientation) {
        // Only the two LinearLayout constants are accepted here.
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException("orientation must be one of HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
        requestLayout();
    }

    /**
     * Get the image orientation.
     *
     * @return The orientation.
     * @see LinearLayout#HORIZONTAL
     * @see LinearLayout#VERTICAL
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Bind the given video to the view.
     *
     * @param video The video.
     */
    protected final void bindVideo(final VideoObject video) {
        if (this.video != null && this.video.equals(video)) {
            return;
        }
        this.video = video;

        if (textViewTitle != null) {
            // The video must not be null, but the title view may be.
            textViewTitle.setText(video.getProgramName());
        }

        // Show the placeholder at once so the previous thumbnail does not stay visible while the
        // new URL is resolved.
        imageViewThumbnail.setImageResource(R.drawable.general_placeholder);
        // A subclass may return null here, in which case the placeholder stays.
        final Observable<String> observable = createThumbnailObservable(video);
        if (observable != null) {
            // Without an injected manager, one is obtained from the application context.
            final RequestManager manager = requestManager == null ? Glide.with(getContext().getApplicationContext()) : requestManager;
            observable
                    .compose(new LogoutAction())
                    .subscribe(new RxLoggingObserver<String>() {
                        @Override
                        public void onNext(String imageUrl) {
                            // The placeholder remains visible until the image has loaded.
                            manager.load(imageUrl).apply(RequestOptions.centerCropTransform().placeholder(R.drawable.general_placeholder)).into(imageViewThumbnail);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);

                            // On failure the tile is left showing the placeholder.
                            imageViewThumbnail.setImageResource(R.drawable.general_placeholder);
                        }
                    });
        }
    }

    /**
     * Create a new observable for the thumbnail of the given video.
     *
     * @param video The video.
     * @return The image url observable. Can be {@code null} when no image url is available.
     */
    protected Observable<String> createThumbnailObservable(VideoObject video) {
        return ImageUrlUtils.getImageUrl(Observable.just(video.getImages()), ImageUrlUtils.ImageSize.VTM_LARGE)
                .onErrorResumeNext(imageUrl -> ImageUrlUtils.getImageUrl(Observable.just(video.getImages()), ImageUrlUtils.ImageSize.SIZE2));
    }

    /**
     * Get the resource ID of the layout to be used.
     *
     * @return The resource ID.
     */
    protected abstract int getLayoutResourceId();
}
