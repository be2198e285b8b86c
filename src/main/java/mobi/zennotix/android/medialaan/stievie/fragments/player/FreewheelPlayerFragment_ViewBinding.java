/*
 * Binds the ad-related views of the player fragment from the inflated source on top of the base
 * binding and wires debounced click listeners for the more-info and ads play/pause buttons. unbind
 * nulls those fields, detaches both listeners and then lets the base binding clear its own; the
 * binding can be cleared only once.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.player;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FreewheelPlayerFragment_ViewBinding extends ItemInfoPlayerFragment_ViewBinding {

    /**
     * Nulled by unbind; a null value marks the bindings as already cleared.
     */
    private FreewheelPlayerFragment fragment;

    /**
     * Both clickable views are kept so unbind can detach their listeners.
     */
    private View moreInfoView;

    private View playPauseAdsView;

    public FreewheelPlayerFragment_ViewBinding(final FreewheelPlayerFragment fragment, View source) {
        super(fragment, source);

        this.fragment = fragment;

        // Required lookups throw if the view is missing or of the wrong type; the quoted text
        // names the field in that error.
        fragment.textViewBullet = Utils.findRequiredViewAsType(source, R.id.textview_bullet, "field 'textViewBullet'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.textview_more_info, "field 'textViewMoreInfo' and method 'onAdvertisementMoreInfoButtonClicked'");
        fragment.textViewMoreInfo = Utils.castView(view, R.id.textview_more_info, "field 'textViewMoreInfo'", TextView.class);
        moreInfoView = view;
        // The debouncing listener suppresses rapid repeat clicks before forwarding to the
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                fragment.onAdvertisementMoreInfoButtonClicked(clicked);
            }
        });
        fragment.textViewAdRemaining = Utils.findRequiredViewAsType(source, R.id.textview_ad_remaining, "field 'textViewAdRemaining'", TextView.class);
        fragment.adMetaInfoLayout = Utils.findRequiredViewAsType(source, R.id.ad_info_layout, "field 'adMetaInfoLayout'", ViewGroup.class);
        view = Utils.findRequiredView(source, R.id.button_play_pause_ads, "field 'buttonPlayPauseAds' and method 'onAdvertisementPlayPauseButtonClicked'");
        fragment.buttonPlayPauseAds = Utils.castView(view, R.id.button_play_pause_ads, "field 'buttonPlayPauseAds'", ImageView.class);
        playPauseAdsView = view;
        // Forwards to the ads play/pause handler, which takes no view argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View clicked) {
                fragment.onAdvertisementPlayPauseButtonClicked();
            }
        });
        fragment.viewStubFwPlayerLayout = Utils.findRequiredViewAsType(source, R.id.viewstub_fw_player, "field 'viewStubFwPlayerLayout'", ViewStub.class);
        fragment.viewStubOfflineAdsPlayer = Utils.findRequiredViewAsType(source, R.id.viewstub_offline_ads_player, "field 'viewStubOfflineAdsPlayer'", ViewStub.class);
    }

    @Override
    public void unbind() {
        // Fields are nulled and listeners removed before the base unbind; a second call throws
        // IllegalStateException.
        FreewheelPlayerFragment target = fragment;
        if(target != null) {
            fragment = null;

            target.textViewBullet = null;
            target.textViewMoreInfo = null;
            target.textViewAdRemaining = null;
            target.adMetaInfoLayout = null;
            target.buttonPlayPauseAds = null;
            target.viewStubFwPlayerLayout = null;
            target.viewStubOfflineAdsPlayer = null;

            moreInfoView.setOnClickListener((android.view.View.OnClickListener)null);
            moreInfoView = null;

            playPauseAdsView.setOnClickListener((android.view.View.OnClickListener)null);
            playPauseAdsView = null;

            super.unbind();
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }
}
