/*
 * A frame layout that owns the video render view and keeps its container sized to the video's
 * aspect ratio. show() creates a SurfaceView or TextureView as surfaceType selects, the surface
 * callbacks hand the resulting Surface to the current PlayerController, and hide() detaches and
 * releases it. setPlayerController moves the aspect-ratio listener, plugin component views, audio
 * flag and existing surface from the old controller to the new one. The container's onMeasure
 * fits, stretches or overshoots the video within its bounds according to aspectRatio and
 * scalingMode. Plugin views are created once in the constructor from the discovered registry.
 */
package com.branovex.android.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.branovex.android.PlayerSDK;
import be.stievie.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A {@link FrameLayout} that hosts the video surface inside a container view, keeps that container
 * at the aspect ratio of the video and connects the surface and the plugin views to a
 * {@link PlayerController}.
 *
 * @see PlayerController
 */
public class PlayerView extends FrameLayout implements PlayerView2 {


    /**
     * Null until set; getPlayerController creates one on first use.
     */
    protected PlayerController controller;
    protected FrameLayout videoContainer;
    /**
     * The single SurfaceView or TextureView in the container, or null while hidden.
     */
    protected android.view.View renderView;
    /**
     * Current output surface, written by show, hide and the surface callbacks, and handed to any
     * controller set later.
     */
    protected Surface surface;

    /**
     * Views created by the registered {@link PlayerViewPlugin.PlayerViewComponent}s
     */
    private List<View> views;

    /**
     * Discovered on the first loadPluginViews call and kept afterwards.
     */
    private PlayerViewPluginRegistry       pluginRegistry;
    /**
     * Created on demand by getLifecycleDelegate and released when the view leaves the window.
     */
    private PlayerLifecycle                 lifecycleDelegate;

    /**
     * Tracks the surface of a {@link SurfaceView} render view
     */
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        public final void surfaceCreated(SurfaceHolder holder) {
            // Stored as well as forwarded, so a controller set later still receives the surface.
            surface = holder.getSurface();
            if (controller != null) {
                controller.setSurface(holder.getSurface());
            }
        }

        public final void surfaceDestroyed(SurfaceHolder holder) {
            // Remove the surface
            if (controller != null) {
                // The controller is detached before the reference is dropped, so it never keeps a
                // surface this view has given up.
                controller.setSurface(null);
            }
            surface = null;
        }
    };
    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Wraps the texture in a Surface this view owns; it is released in
            // onSurfaceTextureDestroyed or hide.
            PlayerView.this.surface = new Surface(surfaceTexture);

            // notify controller
            if (controller != null) {
                controller.setSurface(PlayerView.this.surface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // detach renderer
            if (controller != null) {
                controller.setSurface(null);
            }

            if (PlayerView.this.surface != null) {
                // release surface
                PlayerView.this.surface.release();
                PlayerView.this.surface = null;
            }

            // Returning true lets the TextureView release the SurfaceTexture itself once this
            // callback returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };
    /**
     * Read by the container's onMeasure, where true collapses the container to 0 by 0.
     */
    boolean                       surfaceHidden;
    /**
     * Value 2 stretches to the bounds and value 1 enlarges the fitted size to fill the bounds; any
     * other value fits the whole video inside them.
     */
    int                           scalingMode;
    /**
     * 0 means the ratio is unknown, so the container takes its full bounds and stays invisible.
     */
    float                         aspectRatio;
    /**
     * 0 selects a SurfaceView and 1 a TextureView; read from the layout attribute and used by the
     * next show().
     */
    private int                     surfaceType    = 0;

    private final PlayerEventAdapter aspectRatioListener = new PlayerEventAdapter() {

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelAspectRatio) {
            // A zero height would divide by zero, so 1 is used; 1920 by 1080 with pixel ratio 1
            // gives about 1.778.
            PlayerView.this.setAspectRatio(height == 0 ? 1 : ((width * pixelAspectRatio) / height));
        }
    };
    /**
     * Copied into each controller passed to setPlayerController.
     */
    private boolean          audioDisabled;


    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill the parent
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Apply any custom attributes
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);
        try {
            // Falls back to 0, the SurfaceView, when the attribute is absent.
            surfaceType = array.getInt(R.styleable.PlayerView_surface, 0);
        } finally {
            // The TypedArray is recycled even if reading the attribute throws.
            array.recycle();
        }

        this.videoContainer = new FrameLayout(context, null, 0) {

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                final int measuredWidth = getMeasuredWidth();
                final int measuredHeight = getMeasuredHeight();

                final Pair<Integer, Integer> dimensions;
                // A hidden surface measures 0 by 0 rather than being removed, so it keeps its
                // place in the container.
                if (surfaceHidden) {
                    dimensions = new Pair<>(0, 0);

                } else {
                    // scaling mode 2 stretches the video to the measured bounds
                    if (aspectRatio == 0 || scalingMode == 2) {
                        dimensions = new Pair<>(measuredWidth, measuredHeight);
                    } else {

                        float contentAspectRatio = (float) measuredWidth / measuredHeight;
                        // The relative gap between video ratio and bounds ratio; positive means
                        // the video is wider than the bounds.
                        float aspectDeformation = aspectRatio / contentAspectRatio - 1;

                        // Within 1% the bounds are used unchanged, which avoids small letterbox
                        // bars.
                        if (Math.abs(aspectDeformation) <= 0.01f) {
                            dimensions = new Pair<Integer, Integer>(measuredWidth, measuredHeight);

                        } else {
                            int width;
                            int height;
                            // Example: bounds 1000 by 1000 and aspectRatio 2 give deformation 2/1
                            // - 1 = 1, so 1000 by 500; deformation becomes 1000/500 - 1 = 1, and
                            // scaling mode 1 then grows this to 2000 by 1000, filling the height.
                            if (aspectDeformation > 0) {
                                width = measuredWidth;
                                height = (int) (measuredWidth / aspectRatio);
                                aspectDeformation = measuredHeight / (float) height - 1;

                            } else {
                                width = (int) (measuredHeight * aspectRatio);
                                height = measuredHeight;
                                aspectDeformation = measuredWidth / (float) width - 1;
                            }

                            if (scalingMode == 1) {
                                // overshoot the original size
                                width += width * aspectDeformation;
                                height += height * aspectDeformation;
                            }

                            dimensions = new Pair<Integer, Integer>(width, height);
                        }
                    }
                }
                // if we changed the width or height we need to deform the measurement again
                if (measuredWidth != dimensions.first || measuredHeight != dimensions.second) {
                    super.onMeasure(
                            MeasureSpec.makeMeasureSpec(dimensions.first, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(dimensions.second, MeasureSpec.EXACTLY));
                }

                // The first measure with a known ratio makes the container visible, so it never
                // shows at the wrong size.
                if (aspectRatio != 0 && videoContainer.getVisibility() == View.INVISIBLE) {
                    videoContainer.setVisibility(View.VISIBLE);
                }

            }
        };
        // Set the visibility to invisible on the first view, this ensures the view remains hidden until
        // we measured the bounds. Then in the next draw it will become visible with correct bounds
        videoContainer.setVisibility(View.INVISIBLE);

        // Add the container
        addView(videoContainer, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Plugin discovery is skipped in the layout editor, where isInEditMode is true.
        if (!isInEditMode()) {
            loadPluginViews();
        }
    }

    private void loadPluginViews() {
        if (this.pluginRegistry == null) {
            this.pluginRegistry = PlayerViewPluginRegistry.discoverComponents();
        }

        views = new LinkedList<>();
        List<PlayerViewPlugin.PlayerViewComponent> list = new ArrayList(pluginRegistry.components.values());
        // Every pair compares equal and the sort is stable, so components keep the iteration order
        // of the registry's values.
        Collections.sort(list, new Comparator<PlayerViewPlugin.PlayerViewComponent>() {

            @Override
            public int compare(PlayerViewPlugin.PlayerViewComponent o1, PlayerViewPlugin.PlayerViewComponent o2) {
                return 0;
            }
        });

        for (PlayerViewPlugin.PlayerViewComponent component : list) {
            java.util.Collection<? extends View> viewList = component.createViews(this);
            // These views are created once and re-registered with each controller set later.
            views.addAll(viewList);
        }
    }

    /**
     * Creates a new instance of the {@link PlayerView}.
     *
     * @param context
     *            The context
     */
    public PlayerView(Context context) {
        this(context, null, 0);
    }

    /**
     * Creates a new instance of the {@link PlayerView}. This is equivalent
     * to {@link #PlayerView(Context, AttributeSet, int)} with a default style attribute of 0.
     *
     * @param context
     *            The context
     * @param attrs
     *            The attributeset
     */
    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new instance of the {@link PlayerView} and passes {@code !audioEnabled} to the
     * connected controllers.
     *
     * @param context
     *            The context
     * @param attrs
     *            The attributeset
     */
    public PlayerView(Context context, AttributeSet attrs, int defStyle, boolean audioEnabled) {
        this(context, attrs, defStyle);
        this.audioDisabled = !audioEnabled;
    }

    /**
     * Updates the aspect ratio and requests a new layout
     */
    private void setAspectRatio(float newRatio) {

        // An unchanged ratio skips the relayout.
        if (this.aspectRatio != newRatio) {
            this.aspectRatio = newRatio;
            if ((this.renderView != null)) {
                renderView.requestLayout();
            }
        }
    }

    /**
     * Returns player controller.
     * If {@link PlayerView} is not associated with player controller,
     * then controller is created and {@link PlayerView} is attached to it.
     */
    @Override
    public PlayerController getPlayerController() {
        // Goes through setPlayerController so a new controller is fully attached to this view.
        if (controller == null) {
            setPlayerController(new PlayerController(getContext()));
        }
        return controller;
    }

    /**
     * Sets player controller. Controllers can be switched
     */
    @Override
    public void setPlayerController(PlayerController controller) {
        // Teardown runs only for a different controller; passing the current one again repeats
        // just the attach steps.
        if (this.controller != null
                && controller != this.controller) {
            this.controller.removePlayerListener(aspectRatioListener);
            this.controller.setPlayerView(null);
            this.controller.setSurface(null);
            this.controller.componentViews.clear();
            this.controller.resetComponentViews();
        }

        // Null is accepted and leaves the view with no controller.
        this.controller = controller;

        if (this.controller != null) {
            this.controller.setPlayerView(this);
            this.controller.addPlayerListener(aspectRatioListener);
            this.controller.audioDisabled = audioDisabled;

            // Plugin views are registered under their view ids.
            for (View view : views) {
                this.controller.addComponentView(view.getId(), view);
            }

            // Only an existing surface is passed here; otherwise the surface callbacks deliver it
            // when it is created.
            if (surface != null) {
                controller.setSurface(surface);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (lifecycleDelegate != null) {
            lifecycleDelegate.release();
            // The saved session is released and cleared, so a later detach does not release it
            // again.
            if (lifecycleDelegate.savedSession != null) {
                lifecycleDelegate.savedSession.release();
            }
            lifecycleDelegate.savedSession = null;
        }
    }

    @Override
    public final PlayerController getActiveController() {
        return controller;
    }

    public PlayerLifecycle getLifecycleDelegate() {
        if (lifecycleDelegate == null) {
            lifecycleDelegate = new PlayerLifecycle(this);
        }
        return lifecycleDelegate;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the player is playing an ad, this view requests focus before the key event is
        // dispatched.
        if (this.controller != null
                && this.controller.getPlayer() != null
                && this.controller.getPlayer().isPlayingAd()) {
            requestFocus();
        }
        return super.dispatchKeyEvent(event);
    }

    public int getScalingMode() {
        return scalingMode;
    }

    public void setScalingMode(int scalingMode) {
        if (this.scalingMode != scalingMode) {
            this.scalingMode = scalingMode;
            if (renderView != null) {
                renderView.requestLayout();
            }
        }
    }

    public void setSurfaceType(int surfaceType) {
        // 0 uses a SurfaceView, 1 a TextureView
        if (surfaceType != 0 && surfaceType != 1) {
            throw new IllegalArgumentException(surfaceType + " is not a valid surface type!");
        }
        this.surfaceType = surfaceType;
    }

    @Override
    public final void hide() {

        if (renderView != null) {

            // The controller is detached before the surface is released, so it never holds a
            // released surface.
            if (surface != null) {
                if (controller != null) {
                    controller.setSurface(null);
                }
                surface.release();
                surface = null;
            }

            // Callbacks are removed so events from the removed view no longer change surface or
            // notify the controller.
            if (renderView instanceof SurfaceView) {
                ((SurfaceView) renderView).getHolder().removeCallback(surfaceCallback);

            } else if (renderView instanceof TextureView) {
                ((TextureView) renderView).setSurfaceTextureListener(null);
            }
            videoContainer.removeView(renderView);
            renderView = null;
        }
    }

    public void setSurfaceVisibility(boolean visible) {
        // a hidden surface is measured with a size of zero
        surfaceHidden = !visible;
        if (renderView != null) {
            renderView.requestLayout();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the view keeps its layout space.
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public ViewGroup getVideoView() {
        return videoContainer;
    }

    @Override
    public final void show() {
        // Does nothing while a render view already exists; hide() must run first to switch surface
        // types.
        if (renderView == null) {
            if (surfaceType == 1) {

                final TextureView innerView = new TextureView(getContext(), null);

                innerView.setSurfaceTextureListener(textureListener);

                videoContainer.addView(innerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

                // Set it
                renderView = innerView;

            } else {

                // Add the surface
                final SurfaceView surfaceView = new SurfaceView(getContext());
                surfaceView.getHolder().addCallback(surfaceCallback);
                videoContainer.addView(surfaceView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

                // setSecure needs API 17; secure mode stays off when PlayerSDK.debugEnabled is
                // set.
                if (!isInEditMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // keep the content out of screenshots unless debugging is enabled
                    surfaceView.setSecure(!PlayerSDK.debugEnabled);
                }

                // Set it
                renderView = surfaceView;
                // The holder's surface is stored immediately, and surfaceCreated later hands it to
                // the controller.
                surface = surfaceView.getHolder().getSurface();
            }
        }
    }

    @Override
    public ViewGroup getRootView() {
        // Returns this view instead of the window's top view.
        return this;
    }

}
