/*
 * Describes a simple no-internet dialog for BaseDialog by returning string resource ids for its
 * title, message and OK button, with no primary action supplied. SendResultObserver shows it for
 * NoInternetEvent.
 */
package app.feedback.ui;

import android.content.Context;

import app.ui.base.BaseDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import life.inaction.sdk.R;

public final class NoInternetDialog extends BaseDialog {

    public final int titleRes = R.string.inaction_no_internet_title;
    public final int messageRes = R.string.inaction_no_internet_message;
    public final int primaryButtonTextRes = R.string.inaction_button_ok;

    public NoInternetDialog(Context context) {
        super(context);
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
        // Returns null, so this dialog supplies only the button label.
        return null;
    }

    @Override
    public int getPrimaryButtonTextRes() {
        return primaryButtonTextRes;
    }
}
