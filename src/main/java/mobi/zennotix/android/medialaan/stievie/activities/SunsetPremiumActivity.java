/*
 * Notice screen started by BaseActivity.showSunsetIfNeeded. It records its display time as the
 * premium reminder time and then lays itself out in one of two modes. Before the final cutoff in
 * SubscriptionDates it shows the normal description and wires the close and footer buttons, both
 * of which finish with RESULT_OK. After the cutoff it shows the ended text, hides the non-blocking
 * views and sets no close handlers. Back presses are ignored in both modes.
 */
package mobi.zennotix.android.medialaan.stievie.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.Group;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.common.views.Button;
import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.ui.ExternalLinks;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.subscription.SubscriptionDates;

public class SunsetPremiumActivity extends BaseActivity {

    /**
     * Set once in onCreate, so the layout does not change if the cutoff passes while the screen is
     * open.
     */
    private boolean sunsetEnded;

    @BindView(R.id.textview_sunset_premium_description)
    TextView textViewSunsetDescription;
    @BindView(R.id.button_sunset_premium_tv_vlaanderen_action)
    Button buttonOpenTvAppInfo;
    @BindView(R.id.group_nonblocking_views)
    Group groupNonBlockingViews;
    @BindView(R.id.button_sunset_premium_footer_action)
    Button buttonFooter;
    @BindView(R.id.button_close)
    ImageButton buttonClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sunsetEnded = SubscriptionDates.isAfterSeptember2020Check();

        setContentView(R.layout.activity_sunset_premium);

        // Must come after setContentView so the lookups find the inflated views. Every binding is
        // optional and may be null, which is why each use below is null-checked.
        ButterKnife.bind(this);

        // Store last shown
        UserRepository.getInstance().saveDateSunsetPremiumLastShown(TimeUtils.serverTimeMillis());

        if (buttonOpenTvAppInfo != null) {
            // Wired before the mode split, so the external link works both before and after the
            // cutoff.
            buttonOpenTvAppInfo.setOnClickListener(this::onOpenTvAppInfoClicked);
        }

        if (sunsetEnded) {
            if (textViewSunsetDescription != null) {
                textViewSunsetDescription.setText(R.string.sunset_premium_description_ended);
            }

            if (groupNonBlockingViews != null) {
                // INVISIBLE rather than GONE keeps the group's views taking up layout space, so
                // the views constrained to them keep their positions.
                groupNonBlockingViews.setVisibility(View.INVISIBLE);
            }
        } else {
            // Show the description
            if (textViewSunsetDescription != null) {
                textViewSunsetDescription.setText(R.string.sunset_premium_description);
            }

            // Allow closing the screen
            if (buttonClose != null) {
                buttonClose.setOnClickListener(this::onCloseClicked);
            }

            if (buttonFooter != null) {
                buttonFooter.setOnClickListener(this::onFooterClicked);
            }

            if (groupNonBlockingViews != null) {
                groupNonBlockingViews.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Back press is disabled.
     */
    @Override
    public void onBackPressed() {
    }

    private void onCloseClicked(View view) {
        finishWithOk();
    }

    private void onFooterClicked(View view) {
        finishWithOk();
    }

    /**
     * The result goes back to the activity that started this one with request code 355.
     */
    private void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    private void onOpenTvAppInfoClicked(View view) {
        ExternalLinks.openUrl(this, getString(R.string.sunset_tv_vlaanderen_url));
    }
}
