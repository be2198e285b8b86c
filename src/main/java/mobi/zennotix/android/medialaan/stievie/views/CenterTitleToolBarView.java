/*
 * Toolbar layout with a centered title. textViewTitle is filled in by
 * CenterTitleToolBarView_ViewBinding, so that binding must run before either setText overload is
 * called.
 */
package mobi.zennotix.android.medialaan.stievie.views;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import be.stievie.R;

import butterknife.BindView;

public class CenterTitleToolBarView extends RelativeLayout {

    @BindView(R.id.textview_title)
    TextView textViewTitle;

    public void setText(@StringRes int textResourceId) {
        textViewTitle.setText(textResourceId);
    }

    public void setText(@NonNull String title) {
        textViewTitle.setText(title);
    }

    protected CenterTitleToolBarView() {
        super(null);
    }
}
