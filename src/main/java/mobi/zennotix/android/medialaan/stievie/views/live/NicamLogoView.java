/*
 * A small view holding one nicam logo image: it inflates its layout into itself when constructed,
 * binds the image view, and setData shows the logo resource of the given Nicam.
 */
package mobi.zennotix.android.medialaan.stievie.views.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import mobi.zennotix.android.medialaan.stievie.api.epg.models.Nicam;

public class NicamLogoView extends ConstraintLayout {
    @BindView(R.id.logo)
    ImageView logo;

    public NicamLogoView(Context context) {
        super(context, null, 0);

        // Inflation must come before binding, so that the logo view exists when it is looked up.
        LayoutInflater.from(context).inflate(R.layout.view_nicam_logo, this, true);

        ButterKnife.bind(this);
    }

    public void setData(Nicam nicam) {
        logo.setImageResource(nicam.getLogo());
    }
}
