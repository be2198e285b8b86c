/*
 * Hosts a phone date picker seeded with selectedDate. Each picked day goes to dateSelectedListener
 * when one is set, and then the fragment dismisses itself.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.epg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import be.stievie.R;

import butterknife.BindView;

import java.util.Calendar;

import mobi.zennotix.android.medialaan.stievie.fragments.BaseFragment;
import mobi.zennotix.android.medialaan.stievie.views.epg.PhoneSelectDateView;
import mobi.zennotix.android.medialaan.stievie.views.epg.SelectDateView;

public class SelectDateFragment extends BaseFragment implements SelectDateView.OnDateSelectedListener {

    @BindView(R.id.phoneselectdateview)
    PhoneSelectDateView phoneSelectDateView;

    private Calendar selectedDate;

    private SelectDateView.OnDateSelectedListener dateSelectedListener;

    /*
        Lifecycle
     */

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_epg_select_date, container);
        this.bindView(view);

        // The picker is null-checked, so a layout without it leaves the fragment showing no
        // picker.
        if (this.phoneSelectDateView != null) {
            this.phoneSelectDateView.setSelectedDate(this.selectedDate);
            this.phoneSelectDateView.setOnDateSelectedListener(this);
        }

        return view;
    }

    /*
        Listeners
     */

    @Override
    public final void onDateSelected(@NonNull SelectDateView view, @NonNull Calendar calendar) {
        // The listener is optional; with none set, picking a day only dismisses the fragment.
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(view, calendar);
        }
        // Dismissal follows every selection, whether or not a listener received it.
        dismiss();
    }
}
