package mobi.zennotix.android.medialaan.stievie.fragments.epg.channel;

import android.view.View;
import android.widget.ImageView;

import be.stievie.R;

import butterknife.internal.Utils;

/**
 * Bind views to fields on the TabletChannelFragment class.
 */
public class TabletChannelFragment_ViewBinding extends BaseChannelFragment_ViewBinding {
    /**
     * The actual TabletChannelFragment instance to bind views to.
     */
    private TabletChannelFragment target;

    /**
     * Create a new binding instance and bind it to the target.
     *
     * @param target TabletChannelFragment instance of the binding
     * @param source View to operate on
     */
    public TabletChannelFragment_ViewBinding(TabletChannelFragment target, View source) {
        super(target, source);
        this.target = target;

        // The optional lookup leaves the field null when the layout has no channel icon, and the
        // fragment checks for that.
        target.imageViewChannelLogo = Utils.findOptionalViewAsType(source, R.id.imageview_channel_icon, "field 'imageViewChannelLogo'", ImageView.class);
    }

    @Override
    public void unbind() {
        final TabletChannelFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Subclass fields are cleared before super.unbind, which clears the base views and also
        // throws on a repeated call.
        this.target = null;
        target.imageViewChannelLogo = null;
        super.unbind();
    }
}
