package mobi.zennotix.android.medialaan.stievie.activities;

import android.os.Bundle;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.subscription.SubscriptionDates;

/**
 * Free sunset notice, started from BaseActivity.showSunsetIfNeeded. Before the cutoff it can be
 * closed, going back with RESULT_OK; once the free version has ended it cannot be left.
 */
public class SunsetFreeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sunset_free);

        if (!SubscriptionDates.isAfterJanuary2020()) {
            findViewById(R.id.button_close).setOnClickListener(view -> {
                setResult(RESULT_OK);
                finish();
            });
        }
    }

    /**
     * Back press is disabled.
     */
    @Override
    public void onBackPressed() {
    }
}
