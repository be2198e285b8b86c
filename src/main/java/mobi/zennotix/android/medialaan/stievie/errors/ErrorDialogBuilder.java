/*
 * Builds an ErrorPresenter for an error, which is either nothing, an alert dialog with a report
 * option, or a long toast. Callers chain create, the setters and build, then call show on the
 * result, because build only prepares the dialog or toast. A dialog is chosen only when setError
 * produced a response whose definition has a positive code and a non-empty message. Every other
 * case, including no error at all, falls back to a toast with the message.
 */
package mobi.zennotix.android.medialaan.stievie.errors;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import be.stievie.R;

import mobi.zennotix.android.medialaan.stievie.api.errors.ErrorResponse;
import mobi.zennotix.android.medialaan.stievie.network.ConnectivityChecker;

public final class ErrorDialogBuilder {

    // <editor-fold desc="Fields">

    public boolean showOnlyOnline = false;

    /**
     * May be null; build then returns a presenter that does nothing.
     */
    private final Context context;

    /**
     * Text and resource ids are alternatives, and in build non-empty text wins over the resource
     * id.
     */
    private String messageText;
    private String titleText;

    private int messageResId;
    private int titleResId;

    private ErrorResponse errorResponse;

    // </editor-fold>

    // <editor-fold desc="Init">

    private ErrorDialogBuilder(Context context) {
        this.context = context;
    }

    public static ErrorDialogBuilder create(Context context) {
        return new ErrorDialogBuilder(context);
    }

    // </editor-fold>

    // <editor-fold desc="Public Methods">

    public final ErrorDialogBuilder setTitle(int resid) {
        // Clearing the text makes build fall back to this resource id.
        this.titleText = null;
        titleResId = resid;
        return this;
    }

    public final ErrorDialogBuilder setMessage(int resid) {
        this.messageText = null;
        messageResId = resid;
        return this;
    }

    public final ErrorDialogBuilder setError(Throwable throwable) {
        // build treats a null result as no error and shows the toast.
        this.errorResponse = ErrorResponse.parse(throwable);
        return this;
    }

    public final ErrorPresenter build() {
        if (context == null) {
            return new NoOpPresenter();
        }

        // Checked before anything is built, so nothing at all is shown while offline.
        if (showOnlyOnline) {
            boolean isOnline = ConnectivityChecker.isOnline(context);
            if (!isOnline) {
                return new NoOpPresenter();
            }
        }

        if (errorResponse != null) {
            boolean isReportable = false;
            if (errorResponse != null && errorResponse.getErrorDefinition() != null) {
                ErrorResponse.ErrorDefinition definition = errorResponse.getErrorDefinition();
                // Example: code 0 or an empty message makes the error unreportable, and the toast
                // path below is used instead.
                if (definition.getCode() > 0 && !TextUtils.isEmpty(definition.getMessage())) {
                    isReportable = true;
                }
            }

            if (isReportable) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                if (!TextUtils.isEmpty(titleText)) {
                    builder.setTitle(titleText);
                } else {
                    // Title order is titleText, then titleResId if positive, else the app name.
                    builder.setTitle(titleResId > 0 ? titleResId : R.string.app_name);
                }
                if (!TextUtils.isEmpty(messageText)) {
                    builder.setMessage(messageText);
                } else {
                    builder.setMessage(messageResId);
                }
                // Example: message "Not found" with code 404 gives the subject "Not found - 404".
                final String subject = errorResponse.getErrorDefinition().getMessage() + " - " + errorResponse.getErrorDefinition().getCode();
                final String body = formatErrors(this.errorResponse);

                DialogInterface.OnClickListener reportListener = (dialog, which) -> sendErrorReport(subject, body, dialog, which);
                // neutral button that reports the error by e-mail
                builder.setNeutralButton(R.string.error_report, reportListener);
                // Both buttons dismiss the dialog; the neutral one also opens the mail chooser.
                builder.setPositiveButton(R.string.ok, (dialog, which) -> dismissDialog(dialog, which));


                return new DialogPresenter(builder.create());
            }
        }

        // Reached when no dialog was built, including when an error was set but is not reportable.
        Toast toast = null;
        if (!TextUtils.isEmpty(messageText)) {
            toast = Toast.makeText(context, messageText, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, messageResId, Toast.LENGTH_LONG);
        }
        return new ToastPresenter(toast);
    }

    private void sendErrorReport(String subject, String body, DialogInterface dialog, int which) {
        // Dismissed first so the dialog is closed when the mail chooser appears.
        dialog.dismiss();

        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email; the
        // address is also given as EXTRA_EMAIL.
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@support.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body != null ? body : "");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.error_intent_chooser_title)));
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Joins each error as a reason line and a message line, with a blank line between errors.
     * Example: two errors give "reason: a\nmessage: b\n\nreason: c\nmessage: d", and an empty list
     * gives an empty body.
     */
    private static String formatErrors(ErrorResponse errorResponse) {
        final StringBuilder builder = new StringBuilder();
        for (ErrorResponse.Error error : errorResponse.getErrorDefinition().getErrors()) {
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append("reason: ");
            builder.append(error.getReason());
            builder.append("\n");
            builder.append("message: ");
            builder.append(error.getMessage());
        }
        return builder.toString();
    }


    // </editor-fold>

    // <editor-fold desc="Interfaces">

    public interface ErrorPresenter {
        /**
         * Shows the prepared dialog or toast, or does nothing for the no-op presenter.
         */
        void show();
    }

    // </editor-fold>

    // <editor-fold desc="Presenters">

    static final class NoOpPresenter implements ErrorPresenter {

        // <editor-fold desc="Constructors">

        private NoOpPresenter() {
        }

        // </editor-fold>

        // <editor-fold desc="ErrorPresenter Interface">

        @Override
        public final void show() {
        }

        // </editor-fold>

    }

    /**
     * Wraps an AlertDialog already configured by build.
     */
    static final class DialogPresenter implements ErrorPresenter {

        // <editor-fold desc="Fields">

        private final androidx.appcompat.app.AlertDialog dialog;

        // </editor-fold>

        // <editor-fold desc="Constructors">

        /**
         * Normaly a {@link DialogPresenter} does not need to be instantiated directly.
         * Instead call {@link ErrorDialogBuilder#build()} which
         * will take care of creating this {@link DialogPresenter} with the correct content.
         *
         * @param dialog The dialog that should be presented to the user.
         */
        protected DialogPresenter(androidx.appcompat.app.AlertDialog dialog) {
            this.dialog = dialog;
        }

        // </editor-fold>

        // <editor-fold desc="ErrorPresenter Interface">

        @Override
        public final void show() {
            dialog.show();
        }

        // </editor-fold>

    }

    /**
     * Wraps a toast already created with LENGTH_LONG by build.
     */
    static final class ToastPresenter implements ErrorPresenter {

        // <editor-fold desc="Fields">

        private final Toast toast;

        // </editor-fold>

        // <editor-fold desc="Constructors">

        ToastPresenter(Toast toast) {
            this.toast = toast;
        }

        // </editor-fold>

        // <editor-fold desc="ErrorPresenter Interface">

        @Override
        public final void show() {
            toast.show();
        }

        // </editor-fold>

    }

    // </editor-fold>

}
