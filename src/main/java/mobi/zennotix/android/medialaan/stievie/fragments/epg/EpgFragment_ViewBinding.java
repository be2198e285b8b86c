/*
 * Connects EpgFragment's annotated fields to views in an inflated layout and routes the date
 * panel's click to onRelativeLayoutDateClicked; unbind undoes each assignment. Required lookups
 * fail when their view is absent, while optional ones leave the field null, which is why the
 * fragment null-checks its layout-dependent views. The base binding is built first and released
 * last.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment_ViewBinding;
import mobi.zennotix.android.medialaan.stievie.cast.ui.StievieMediaRouteButton;
import mobi.zennotix.android.medialaan.stievie.views.epg.ChannelIconCarousel;
import mobi.zennotix.android.medialaan.stievie.views.epg.EpgDateButtonView;
import mobi.zennotix.android.medialaan.stievie.views.epg.PhoneSelectDateView;
import mobi.zennotix.android.medialaan.stievie.views.epg.TabletSelectDateView;

public class EpgFragment_ViewBinding extends BaseCastFragment_ViewBinding {
    /**
     * Set to null by unbind, which uses it to detect a second unbind.
     */
    private EpgFragment fragment;
    /**
     * Kept only so unbind can remove the click listener; it stays null when the layout has no date
     * panel.
     */
    private View dateClickView;

    public EpgFragment_ViewBinding(final EpgFragment fragment, View view) {
        super(fragment, view);
        this.fragment = fragment;
        fragment.viewPager = Utils.findRequiredViewAsType(view, R.id.viewpager_channels, "field 'viewPager'", ViewPager.class);
        fragment.layoutContainer = Utils.findRequiredViewAsType(view, R.id.layout_container, "field 'layoutContainer'", ViewGroup.class);
        fragment.selectDateView = (TabletSelectDateView) Utils.findOptionalViewAsType(view, R.id.selectdateview, "field 'selectDateView'", TabletSelectDateView.class);
        fragment.channelIconCarousel = (ChannelIconCarousel) Utils.findOptionalViewAsType(view, R.id.channeliconcarousel, "field 'channelIconCarousel'", ChannelIconCarousel.class);
        fragment.epgDateButtonView = (EpgDateButtonView) Utils.findOptionalViewAsType(view, R.id.epg_date_button_view, "field 'epgDateButtonView'", EpgDateButtonView.class);
        fragment.appBar = (AppBarLayout) Utils.findOptionalViewAsType(view, R.id.appbar, "field 'appBar'", AppBarLayout.class);
        fragment.collapsingToolbarLayout = (CollapsingToolbarLayout) Utils.findOptionalViewAsType(view, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
        // Looked up directly because the same view both fills a field and takes the click handler.
        // A missing view leaves the field null and installs no listener.
        View datePickerView = view.findViewById(R.id.relativelayout_date_picker);
        fragment.relativeLayoutDatePicker = Utils.castView(datePickerView, R.id.relativelayout_date_picker, "field 'relativeLayoutDatePicker'", RelativeLayout.class);
        if (datePickerView != null) {
            dateClickView = datePickerView;
            // The debouncing listener drops rapid repeat taps before they reach the fragment.
            datePickerView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public final void doClick(View view) {
                    fragment.onRelativeLayoutDateClicked();
                }
            });
        }
        fragment.phoneSelectDateView = (PhoneSelectDateView) Utils.findOptionalViewAsType(view, R.id.phone_select_date_view, "field 'phoneSelectDateView'", PhoneSelectDateView.class);
        fragment.mediaRouteButton = Utils.findRequiredViewAsType(view, R.id.media_route_button, "field 'mediaRouteButton'", StievieMediaRouteButton.class);
        fragment.imageViewCastGradient = (ImageView) Utils.findOptionalViewAsType(view, R.id.imageview_cast_gradient, "field 'imageViewCastGradient'", ImageView.class);
        fragment.viewStubRatingRequest = Utils.findRequiredViewAsType(view, R.id.viewstub_rating_request, "field 'viewStubRatingRequest'", ViewStub.class);
    }

    @Override
    public void unbind() {
        EpgFragment fragment = this.fragment;
        if (fragment == null) {
            // A second unbind throws instead of doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.fragment = null;
            fragment.viewPager = null;
            fragment.layoutContainer = null;
            fragment.selectDateView = null;
            fragment.channelIconCarousel = null;
            fragment.epgDateButtonView = null;
            fragment.appBar = null;
            fragment.collapsingToolbarLayout = null;
            fragment.relativeLayoutDatePicker = null;
            fragment.phoneSelectDateView = null;
            fragment.mediaRouteButton = null;
            fragment.imageViewCastGradient = null;
            fragment.viewStubRatingRequest = null;
            // Removing the listener stops taps on the view from reaching a fragment whose fields
            // are now null.
            if (dateClickView != null) {
                dateClickView.setOnClickListener(null);
                dateClickView = null;
            }
            // The base bindings are released after this class's own fields.
            super.unbind();
        }
    }
}
