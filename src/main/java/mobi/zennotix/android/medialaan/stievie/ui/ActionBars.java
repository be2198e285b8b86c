package mobi.zennotix.android.medialaan.stievie.ui;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public final class ActionBars {

    /**
     * Set up the toolbar as the support action bar of the activity.
     *
     * @param activity The activity to set up the action bar for.
     * @param toolbar  The toolbar to set up.
     */
    public static void setupActionBar(AppCompatActivity activity, Toolbar toolbar) {
        // A null activity or toolbar makes this a no-op.
        if (activity != null && toolbar != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            // When no action bar is set, nothing is changed.
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
    }

    /**
     * Hide the action bar options.
     *
     * @param activity The activity whose action bar is changed.
     */
    public static void hideActionBarOptions(AppCompatActivity activity) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Sets to false two of the three flags that setupActionBar sets to true. The third
                // flag is reset by disableCustomView.
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
    }

    /**
     * Disable support for custom view in toolbar.
     *
     * @param activity The activity whose action bar is changed.
     */
    public static void disableCustomView(AppCompatActivity activity) {
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
    }

}
