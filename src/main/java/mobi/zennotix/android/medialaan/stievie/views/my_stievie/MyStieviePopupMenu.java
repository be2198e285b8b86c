/*
 * Builds and shows a popup account menu. The constructor sizes the window, inflates and binds its
 * layout, and fills in the user's name and email; show() sets touch behaviour and places the popup
 * below an anchor view. Clicks on settings, help and log-out dismiss the popup first and then
 * report a MenuAction constant to actionListener. Every dismissal, including those, reaches
 * dismissListener through the window's dismiss callback. Both listeners are public fields that may
 * stay null and are checked before each call.
 */
package mobi.zennotix.android.medialaan.stievie.views.my_stievie;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import be.stievie.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import mobi.zennotix.android.common.views.TextView;
import mobi.zennotix.android.medialaan.stievie.gigya.models.GigyaUser;
import mobi.zennotix.android.medialaan.stievie.views.my_stievie.menu.MenuAction;

public class MyStieviePopupMenu {

    private final PopupWindow popupWindow;

    private final View contentView;

    public OnDismissListener dismissListener;
    public OnActionSelectedListener actionListener;

    @BindView(R.id.textview_my_stievie_name)
    TextView textViewMyStievieName;
    @BindView(R.id.textview_my_stievie_email)
    TextView textViewMyStievieEmail;
    @BindView(R.id.textview_my_stievie_settings)
    TextView textViewMyStievieSettings;

    public MyStieviePopupMenu(final Context context, final GigyaUser gigyaUser) {

        popupWindow = new PopupWindow(context);

        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        // Screen width minus the medium-large padding on both sides; for example, a 1080 px screen
        // with 32 px padding gives 1016 px.
        final float measuredWidth = size.x - (2 * context.getResources().getDimension(R.dimen.padding_medium_large));
        // Tablets use a fixed width from resources instead of the screen-derived width; the float
        // is truncated when cast to int.
        final int width = context.getResources().getBoolean(R.bool.tablet_layout) ?
                (int) context.getResources().getDimension(R.dimen.my_stievie_popup_tablet_width) : (int) measuredWidth;

        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //inflate layout
        contentView = LayoutInflater.from(context).inflate(R.layout.view_my_stievie_popup_menu, null);
        // Binding fills the TextView fields, which are null until this call, so it must come
        // before the lines below touch them.
        ButterKnife.bind(this, contentView);

        // Settings stays visible when the user is null; it is hidden only for a known user without
        // a premium subscription.
        if (gigyaUser != null && !gigyaUser.hasPremiumSubscription()) {
            textViewMyStievieSettings.setVisibility(View.GONE);
        }

        // Name and email are set only when first name, last name and email are all non-empty;
        // otherwise the layout's own text remains.
        if (gigyaUser != null && !TextUtils.isEmpty(gigyaUser.getFirstName2()) && !TextUtils.isEmpty(gigyaUser.getLastName2()) && !TextUtils.isEmpty(gigyaUser.getEmail2())) {
            textViewMyStievieName.setText(String.format("%s %s", gigyaUser.getFirstName2(), gigyaUser.getLastName2()));
            textViewMyStievieEmail.setText(gigyaUser.getEmail2());
        }
    }

    public final void show(final View anchor, final int gravity) {

        // Outside-touchable together with the background drawable set below lets a touch outside
        // the popup dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        Drawable drawable = ContextCompat.getDrawable(anchor.getContext(), R.drawable.bg_my_stievie_popup_empty);
        popupWindow.setBackgroundDrawable(drawable);

        popupWindow.setContentView(contentView);

        // Registered on each show, so dismissals by an outside touch and by a menu click both end
        // up in notifyDismissed.
        popupWindow.setOnDismissListener(this::notifyDismissed);

        final int[] locationOnScreen = new int[2];
        anchor.getLocationOnScreen(locationOnScreen);

        // Anchor bounds in screen coordinates; only the bottom edge feeds the placement below.
        final Rect anchorRect = new Rect(locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + anchor.getWidth(), locationOnScreen[1] + anchor.getHeight());

        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // On tablets the popup is offset horizontally by the padding
        final int locationX = anchor.getContext().getResources().getBoolean(R.bool.tablet_layout) ?
                anchor.getContext().getResources().getDimensionPixelOffset(R.dimen.padding_medium_large) : 0;

        // The y offset is the anchor's bottom on screen plus the padding; for example, a bottom at
        // 200 px with 32 px padding gives 232 px, applied relative to the caller's gravity.
        final int locationY = anchorRect.bottom + Math.round(anchor.getResources().getDimension(R.dimen.padding_medium_large));

        // Show below the anchor view
        popupWindow.showAtLocation(anchor, gravity, locationX, locationY);
    }

    private void notifyDismissed() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @OnClick(R.id.textview_my_stievie_settings)
    void onSettingsClicked(final View view) {
        // dismiss() fires the window's dismiss listener, so dismissListener hears about it before
        // actionListener gets the action.
        popupWindow.dismiss();

        if (actionListener != null) {
            actionListener.onActionSelected(MenuAction.SETTINGS);
        }
    }

    @OnClick(R.id.textview_my_stievie_help)
    void onHelpClicked(final View view) {
        popupWindow.dismiss();

        if (actionListener != null) {
            actionListener.onActionSelected(MenuAction.HELP);
        }
    }

    @OnClick(R.id.textview_my_stievie_log_out)
    void onLogOutClicked(final View view) {
        popupWindow.dismiss();

        if (actionListener != null) {
            actionListener.onActionSelected(MenuAction.LOG_OUT);
        }
    }

    public interface OnDismissListener {

        void onDismiss();
    }

    public interface OnActionSelectedListener {

        /**
         * Receives one of the int constants from MenuAction: SETTINGS, HELP or LOG_OUT from this
         * menu.
         */
        void onActionSelected(int action);
    }
}
