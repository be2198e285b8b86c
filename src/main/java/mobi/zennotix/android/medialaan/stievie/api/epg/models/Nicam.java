/*
 * Turns rating codes from a comma-separated string into Nicam objects; each maps its code to a
 * NicamCategory and that category to a drawable resource. getNicamsAsList splits the string and
 * builds one Nicam per non-empty piece, getLogo picks the icon, and getNicamLogoView wraps a Nicam
 * in a NicamLogoView sized to its content. An unrecognised code leaves the category null, and
 * getLogo turns that into resource id 0.
 */
package mobi.zennotix.android.medialaan.stievie.api.epg.models;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import be.stievie.R;

import java.util.ArrayList;
import java.util.List;

import mobi.zennotix.android.medialaan.stievie.views.live.NicamLogoView;

public class Nicam {

    /**
     * Set once in the constructor and left null when the code is not recognised.
     */
    private NicamCategory category;

    public Nicam(String nicam){
        category = getCategoryFromString(nicam);
    }

    public NicamCategory getCategory() {
        return category;
    }

    /**
     * Matching ignores case but is otherwise exact: " 6" with a leading space, or "16+", maps to
     * null. toLowerCase uses the default locale, and a null argument throws NullPointerException
     * there.
     */
    private NicamCategory getCategoryFromString(String nicam) {
        NicamCategory currentCategory = null;

        switch (nicam.toLowerCase()) {
            case "6":
                currentCategory = NicamCategory.SIX;
                break;

            case "9":
                currentCategory = NicamCategory.NINE;
                break;

            case "12":
                currentCategory = NicamCategory.TWELVE;
                break;

            case "16":
                currentCategory = NicamCategory.SIXTEEN;
                break;

            case "al":
                currentCategory = NicamCategory.ALLAGES;
                break;

            case "coarselanguage":
                currentCategory = NicamCategory.COARSELANGUAGE;
                break;

            case "discrimination":
                currentCategory = NicamCategory.DISCRIMINATION;
                break;

            case "drugsandalcoholabuse":
                currentCategory = NicamCategory.DRUGS;
                break;

            case "fear":
                currentCategory = NicamCategory.FEAR;
                break;

            case "sex":
                currentCategory = NicamCategory.SEX;
                break;

            case "violence":
                currentCategory = NicamCategory.VIOLENCE;
                break;

            default:
                currentCategory = null;
        }

        return currentCategory;
    }

    /**
     * A null category returns 0, which is never a valid Android resource id, so callers should
     * treat 0 as no icon.
     */
    @DrawableRes
    public final int getLogo() {
        int resId = 0;
        if (category == null) {
            return resId;
        }
        switch (category) {
            case SIX:
                resId = R.drawable.ic_nicam_6;
                break;

            case NINE:
                resId = R.drawable.ic_nicam_9;
                break;

            case TWELVE:
                resId = R.drawable.ic_nicam_12;
                break;

            case SIXTEEN:
                resId = R.drawable.ic_nicam_16;
                break;

            case ALLAGES:
                resId = R.drawable.ic_nicam_al;
                break;

            case COARSELANGUAGE:
                resId = R.drawable.ic_nicam_coarselanguage;
                break;

            case DISCRIMINATION:
                resId = R.drawable.ic_nicam_discrimination;
                break;

            case DRUGS:
                resId = R.drawable.ic_nicam_drugsandalcoholabuse;
                break;

            case FEAR:
                resId = R.drawable.ic_nicam_fear;
                break;

            case SEX:
                resId = R.drawable.ic_nicam_sex;
                break;

            case VIOLENCE:
                resId = R.drawable.ic_nicam_violence;
                break;

            default:

        }
        return resId;
    }

    /**
     * @param nicams nicams looks like this: violence,discrimination,al,6
     */
    public static List<Nicam> getNicamsAsList(String nicams) {
        // Example: "violence,discrimination,al,6" gives four Nicams in that order; "6,,9" gives
        // two because the empty middle piece is skipped; null or "" gives an empty list. Pieces
        // are not trimmed.
        List<Nicam> nicamsList = new ArrayList<>();

        if (!TextUtils.isEmpty(nicams)) {
            String[] nicamsToParse = nicams.split(",");
            for (String nicam : nicamsToParse) {
                if (!TextUtils.isEmpty(nicam)) {
                    nicamsList.add(new Nicam(nicam));
                }
            }
        }

        return nicamsList;
    }

    /**
     * Returns a nicamLogoView with the given data
     *
     * @param context
     * @param nicam   Nicam object
     * @return NicamLogoView
     */
    public static NicamLogoView getNicamLogoView(Context context, Nicam nicam) {
        NicamLogoView nicamLogoView = new NicamLogoView(context);
        // The layout params are RelativeLayout's type, with wrap-content for both width and
        // height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nicamLogoView.setLayoutParams(layoutParams);
        nicamLogoView.setData(nicam);
        return nicamLogoView;
    }

    /**
     * Package-private: code outside this package can receive getCategory's result but cannot name
     * this type.
     */
    enum NicamCategory {
        SIX, NINE, TWELVE, SIXTEEN, ALLAGES, COARSELANGUAGE, DISCRIMINATION, DRUGS, FEAR, SEX, VIOLENCE
    }
}
