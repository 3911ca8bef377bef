/*
 * Describes the dialog shown after a message fails to send. BaseDialog reads its title, message,
 * an email button with icon and a try-again-later button label from these getters. The email
 * button runs a SendEmailAction holding the install token and the failed text, so the user can
 * pass the message on by email instead.
 */
package app.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.ui.base.BaseDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import life.inaction.sdk.R;

public final class SendErrorDialog extends BaseDialog {

    public final int titleRes = R.string.inaction_send_error_title;
    public final int messageRes = R.string.inaction_send_error_message;
    public final Function0<Unit> action;
    public final int buttonRes = R.string.inaction_button_send_by_email;
    public final Integer iconRes = R.drawable.inaction_ic_vec_email;
    /**
     * Set in the constructor and returned as the alternative button label; no action for that
     * button is given here.
     */
    public final Integer retryLabelRes;

    public SendErrorDialog(Context context, String installToken, String message) {
        super(context);
        action = new SendEmailAction(context, installToken, message);
        retryLabelRes = R.string.inaction_button_try_again_later;
    }

    @Override
    public int getTitleTextRes() {
        return titleRes;
    }

    @Override
    public int getMessageTextRes() {
        return messageRes;
    }

    @Override
    public Function0<Unit> getPrimaryAction() {
        return action;
    }

    @Override
    public int getPrimaryButtonTextRes() {
        return buttonRes;
    }

    @Override
    public Integer getPrimaryIconRes() {
        return iconRes;
    }

    @Override
    public Integer getAlternativeButtonTextRes() {
        return retryLabelRes;
    }

    // Opens an e-mail app with the failed message and install token prefilled
    public static final class SendEmailAction extends Lambda<Unit> implements Function0<Unit> {
        public final Context context;
        public final String installToken;
        public final String message;

        /**
         * Fills the email template with the install token and message as format arguments and
         * addresses an ACTION_SENDTO intent through a mailto URI, which matches apps that handle
         * email. It then launches a chooser from the given context.
         */
        @Override
        public Unit invoke() {
            String body = context.getString(R.string.inaction_email_template, installToken, message);
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.fromParts("mailto",
                    "support@mail.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.inaction_feedback_email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, body);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.inaction_email_app_chooser_title)));

            return Unit.INSTANCE;
        }

        public SendEmailAction(Context context, String installToken, String message) {
            // Arity 0 matches Function0, which takes no arguments.
            super(0);
            this.context = context;
            this.installToken = installToken;
            this.message = message;
        }
    }
}
