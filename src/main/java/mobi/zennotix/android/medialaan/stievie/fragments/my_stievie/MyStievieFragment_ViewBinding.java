/*
 * Binds MyStievieFragment to its inflated layout. The constructor lets the base binding run first,
 * then gives five fields their required views. It then fetches the search and profile buttons,
 * which serve both as typed fields and as click sources routed to the fragment's handlers. unbind
 * undoes this once: it nulls the fields, detaches both listeners, then releases the base binding.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.my_stievie;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import be.stievie.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mobi.zennotix.android.medialaan.stievie.cast.ui.BaseCastFragment_ViewBinding;

public class MyStievieFragment_ViewBinding extends BaseCastFragment_ViewBinding {
    /**
     * Null once unbind has run; the double-unbind check tests exactly this.
     */
    private MyStievieFragment target;

    /**
     * The raw button views are kept so unbind can still remove their listeners after the
     * fragment's fields are nulled.
     */
    private View viewButtonMyStievieSearch;
    private View viewButtonMyStievieProfile;

    public MyStievieFragment_ViewBinding(final MyStievieFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each required lookup needs the id in the layout with the given type, otherwise the
        // Butterknife utility throws, quoting the description.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", RelativeLayout.class);
        target.linearLayoutMyStievieToolbar = Utils.findRequiredViewAsType(source, R.id.linearlayout_my_stievie_toolbar, "field 'linearLayoutMyStievieToolbar'", LinearLayout.class);
        target.headerView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'headerView'", FrameLayout.class);
        target.relativeLayoutMyStieviePopup = Utils.findRequiredViewAsType(source, R.id.relativelayout_my_stievie_popup, "field 'relativeLayoutMyStieviePopup'", RelativeLayout.class);


        // One lookup feeds both the typed field and the listener, so the description names both.
        viewButtonMyStievieSearch = Utils.findRequiredView(source, R.id.button_my_stievie_search, "field 'imageViewMyStievieSearch' and method 'onMyStievieSearchClicked'");
        target.imageViewMyStievieSearch = Utils.castView(viewButtonMyStievieSearch, R.id.button_my_stievie_search, "field 'imageViewMyStievieSearch'", ImageView.class);
        // Debounced, so clicks arriving in quick succession reach onMyStievieSearchClicked only
        // once.
        viewButtonMyStievieSearch.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMyStievieSearchClicked(clickedView);
            }
        });


        viewButtonMyStievieProfile = Utils.findRequiredView(source, R.id.button_my_stievie_profile, "field 'imageViewMyStievieProfile' and method 'onMyStievieProfileClicked'");
        target.imageViewMyStievieProfile = Utils.castView(viewButtonMyStievieProfile, R.id.button_my_stievie_profile, "field 'imageViewMyStievieProfile'", ImageView.class);
        viewButtonMyStievieProfile.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onMyStievieProfileClicked(clickedView);
            }
        });
    }


    @Override
    public void unbind() {

        // A second unbind finds null here and throws rather than clearing twice.
        MyStievieFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        else
            this.target = null;
        target.recyclerView = null;
        target.container = null;
        target.linearLayoutMyStievieToolbar = null;
        target.headerView = null;
        target.relativeLayoutMyStieviePopup = null;
        target.imageViewMyStievieSearch = null;
        target.imageViewMyStievieProfile = null;

        // Removing the listener drops the anonymous class's captured reference to the fragment.
        viewButtonMyStievieSearch.setOnClickListener(null);
        viewButtonMyStievieSearch = null;

        viewButtonMyStievieProfile.setOnClickListener(null);
        viewButtonMyStievieProfile = null;

        // The base binding is released last, the reverse of the constructor, which binds it first.
        super.unbind();
    }
}
