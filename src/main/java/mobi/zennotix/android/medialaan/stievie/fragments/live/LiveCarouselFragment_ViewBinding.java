/*
 * Binds LiveCarouselFragment's view fields and click handlers from a root view and clears them on
 * unbind. The constructor looks up each required view through ButterKnife's Utils, which fails
 * when a required view is missing. The glow image is looked up as optional and may stay null. Both
 * navigation buttons get debouncing click listeners routed to the fragment's handlers. unbind
 * nulls every field and detaches those listeners, and a second call throws.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.live;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment_ViewBinding;
import mobi.zennotix.android.medialaan.stievie.views.Spinner;
import mobi.zennotix.android.medialaan.stievie.views.carousel.CarouselRecyclerView;

public class LiveCarouselFragment_ViewBinding extends BaseCastFragment_ViewBinding {
    /**
     * Set to null by unbind, and that null marks the bindings as already cleared.
     */
    private LiveCarouselFragment target;

    /**
     * The two buttons are kept here so that unbind can remove their click listeners after the
     * fragment's fields are nulled.
     */
    private View viewTvGuide;
    private View viewMyStievie;

    public LiveCarouselFragment_ViewBinding(final LiveCarouselFragment target, View source) {
        super(target, source);

        this.target = target;

        target.layoutNavigation = Utils.findRequiredViewAsType(source, R.id.layout_navigation, "field 'layoutNavigation'", ViewGroup.class);
        target.layoutMiniControllerWrapper = Utils.findRequiredView(source, R.id.layout_mini_controller_wrapper, "field 'layoutMiniControllerWrapper'");
        target.castButtonWrapper = Utils.findRequiredView(source, R.id.media_route_button_wrapper, "field 'castButtonWrapper'");
        View view;
        view = Utils.findRequiredView(source, R.id.button_tv_guide, "field 'buttonEPG' and method 'onTvGuideButtonClicked'");
        target.buttonEPG = view;
        viewTvGuide = view;
        // ButterKnife's debouncing listener adds its own click filtering on top of the fragment's
        // click throttle.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTvGuideButtonClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.button_my_stievie, "field 'buttonMyStievie' and method 'onMyStievieButtonClicked'");
        target.buttonMyStievie = view;
        viewMyStievie = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMyStievieButtonClicked(clicked);
            }
        });
        // Optional lookup: a layout without this view leaves the field null, which animateGlow
        // handles.
        target.imageViewGlow = Utils.findOptionalViewAsType(source, R.id.imageview_glow, "field 'imageViewGlow'", ImageView.class);
        target.carouselRecyclerView = Utils.findRequiredViewAsType(source, R.id.carouselrecyclerview, "field 'carouselRecyclerView'", CarouselRecyclerView.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    }

    @Override
    public void unbind() {
        LiveCarouselFragment target = this.target;
        // Calling unbind twice fails here instead of touching cleared fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutNavigation = null;
        target.layoutMiniControllerWrapper = null;
        target.castButtonWrapper = null;
        target.buttonEPG = null;
        target.buttonMyStievie = null;
        target.imageViewGlow = null;
        target.carouselRecyclerView = null;
        target.spinner = null;

        viewTvGuide.setOnClickListener(null);
        viewTvGuide = null;
        viewMyStievie.setOnClickListener(null);
        viewMyStievie = null;

        // The parent binding is cleared last, after this class's fields and listeners.
        super.unbind();
    }
}
