/*
 * Shows a DialogFragment in its own back-stack transaction, after removing any fragment already
 * holding the same tag, so pressing back undoes the show.
 */
package mobi.zennotix.android.medialaan.stievie.ui;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Helper class to show a fragment.
 */
public final class FragmentShower {

    public static void showFragment(final FragmentManager fragmentManager, final DialogFragment fragment) {

        // The tag is the class's simple name, so showing a second dialog of the same class removes
        // the first.
        showFragmentByTag(fragmentManager, fragment, fragment.getClass().getSimpleName());
    }

    public static void showFragmentByTag(final FragmentManager fragmentManager, final DialogFragment fragment, final String tag) {

        final FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment existingFragment = fragmentManager.findFragmentByTag(tag);
        if (existingFragment != null) {
            ft.remove(existingFragment);
        }

        // Back-stack registration must come before show, because DialogFragment.show commits the
        // transaction.
        ft.addToBackStack(null);
        fragment.show(ft, tag);
    }
}
