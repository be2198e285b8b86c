package mobi.zennotix.android.medialaan.stievie.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import be.stievie.R;

import d.j_2;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.api.user_account.UserRepository;
import mobi.zennotix.android.medialaan.stievie.bus.BusProvider;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.log.Logger;
import mobi.zennotix.android.medialaan.stievie.date.TimeUtils;
import mobi.zennotix.android.medialaan.stievie.subscription.SubscriptionDates;
import mobi.zennotix.android.medialaan.stievie.subscription.SubscriptionLevel;

public abstract class BaseActivity extends AppCompatActivity {

    @SuppressWarnings("WeakerAccess")
    d.j.b_2 compositeDisposable;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (requiresLogin()) {
            GigyaUser user = UserRepository.getInstance().getUser();

            // onCreate continues after navigating up, so the bus registration and
            // compositeDisposable are still set up for onDestroy.
            if (user == null || shouldLogOut(user)) {
                onNavigateUp();
            }
        }
        BusProvider.getBus().register(this);
        applyOrientation();

        compositeDisposable = new d.j.b_2();
    }

    protected boolean requiresLogin() {
        return false;
    }

    protected boolean shouldLogOut(final GigyaUser user) {
        return false;
    }

    @Override
    public boolean shouldUpRecreateTask(final Intent targetIntent) {
        if (requiresLogin()) {
            // For screens that need login, up navigation starts a fresh task only when nothing
            // sits below this activity.
            return isTaskRoot();
        } else {
            return super.shouldUpRecreateTask(targetIntent);
        }
    }

    /**
     * Registered only between onResume and onPause, so only the foreground activity reacts to a
     * logout broadcast.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            Logger.verbose("BaseActivity", "Received logout intent, try to launch Main Activity");

            Intent newIntent = new Intent(context, MainActivity.class);
            newIntent.putExtra("show_login", true);
            // NEW_TASK keeps the launch from depending on the receiving context being an Activity.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newIntent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, new IntentFilter("stievie_logged_out"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.getBus().unregister(this);

        compositeDisposable.a();
    }

    protected void applyOrientation() {
        // Tablets lock to landscape, either side by sensor; all other devices lock to portrait.
        boolean isTablet = getResources().getBoolean(R.bool.tablet_layout);
        setRequestedOrientation(isTablet ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected final void addDisposable(final j_2 disposable) {
        compositeDisposable.a(disposable);
    }

    /**
     * Returns true when a sunset screen was started. Premium wins; the free check runs only when
     * premium is not shown.
     */
    protected final boolean showSunsetIfNeeded() {
        final UserRepository userRepository = UserRepository.getInstance();
        final GigyaUser user = userRepository.getUser();
        final long lastReminderPremium = userRepository.getDateSunsetPremiumLastShown();
        long now = TimeUtils.serverTimeMillis();

        final boolean showSunsetPremium;
        long remindDuration;
        final Calendar currentTime = SubscriptionDates.getCurrentTime();
        final Calendar july2020 = Calendar.getInstance();
        // Calendar months are zero-based: 6 is July, 7 below is August. The device's default time
        // zone applies.
        july2020.set(2020, 6, 1, 0, 0, 0);
        if (currentTime.after(july2020)) {
            if (SubscriptionDates.isAfterSeptember2020Check()) {
                // sunset became forced
                showSunsetPremium = true;
            } else {
                final long daysSinceLastShown = SubscriptionDates.daysBetween(lastReminderPremium, now);
                final Calendar currentTime2 = SubscriptionDates.getCurrentTime();
                final Calendar aug15 = Calendar.getInstance();
                aug15.set(2020, 7, 15, 0, 0, 0);
                if (currentTime2.before(aug15)) {
                    remindDuration = 7; // remind once per week
                } else if (currentTime2.before(SubscriptionDates.getSeptember2020())) {
                    remindDuration = 1; // remind once per day
                } else {
                    // 0 passes the check below for any non-negative day count.
                    remindDuration = 0; // force shown
                }

                // Example: remindDuration 7, last shown 3 days ago, stays hidden; at 7 days it
                // shows again. SunsetPremiumActivity saves this date itself when it opens.
                if (daysSinceLastShown >= remindDuration) {
                    showSunsetPremium = SubscriptionDates.isPremiumUser(user);
                } else {
                    showSunsetPremium = false;
                }
            }
        } else {
            showSunsetPremium = false;
        }

        final boolean showSunsetFree;

        if (showSunsetPremium) {
            showSunsetFree = false;
        } else {
            GigyaUser user2 = userRepository.getUser();
            final long dateSunsetFreeLastShown = userRepository.getDateSunsetFreeLastShown();
            now = TimeUtils.serverTimeMillis();
            if (SubscriptionDates.getCurrentTime().after(SubscriptionDates.getJanuary2020())
                    && !SubscriptionDates.isPremiumUser(user2)) {
                if (SubscriptionDates.isAfterJanuary2020()) {
                    // forced
                    showSunsetFree = true;
                } else {
                    // not forced, remind once per day
                    if (SubscriptionDates.daysBetween(dateSunsetFreeLastShown, now) < 1) {
                        showSunsetFree = false;
                    } else {
                        // The free notice's last-shown date is saved here, when the decision is
                        // made.
                        userRepository.saveDateSunsetFreeLastShown(now);
                        showSunsetFree = true;
                    }
                }
            } else {
                showSunsetFree = false;
            }
        }

        final int subscription;
        if (showSunsetPremium) {
            subscription = SubscriptionLevel.PREMIUM;
        } else if (showSunsetFree) {
            subscription = SubscriptionLevel.FREE;
        } else {
            subscription = SubscriptionLevel.NONE;
        }

        if (subscription == SubscriptionLevel.NONE) {
            return false;
        } else {
            if (subscription != SubscriptionLevel.NONE) {
                Intent sunsetIntent = null;
                if (subscription == SubscriptionLevel.FREE) {
                    sunsetIntent = new Intent(this, SunsetFreeActivity.class);
                } else if (subscription == SubscriptionLevel.PREMIUM) {
                    sunsetIntent = new Intent(this, SunsetPremiumActivity.class);
                }

                // The result arrives in onActivityResult with request code 355.
                startActivityForResult(sunsetIntent, 355);
            }

            return true;
        }
    }
}
