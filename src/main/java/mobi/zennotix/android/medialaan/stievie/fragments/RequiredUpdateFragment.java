/*
 * Screen that tells the user an update is required. Its only action, the update button, opens the
 * Play Store through ExternalLinks.
 */
package mobi.zennotix.android.medialaan.stievie.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import be.stievie.R;

import butterknife.OnClick;

import mobi.zennotix.android.medialaan.stievie.ui.ExternalLinks;

public class RequiredUpdateFragment extends BaseFragment {
	public RequiredUpdateFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_required_update, container, false);
		// Binding here is what attaches the update button's click handler.
		bindView(view);
		return view;
	}

	@OnClick(R.id.button_update)
	public void onUpdateButtonClicked(View view) {
		ExternalLinks.openPlayStore(view.getContext());
	}
}
