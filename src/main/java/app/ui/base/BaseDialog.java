/*
 * An abstract dialog that fills a shared layout with a title, a message and up to two buttons,
 * whose text, icon and behaviour come from subclass hooks. onCreate reads the text and icon hooks
 * once, so their values must be ready when the dialog is first created. The primary button runs
 * getPrimaryAction when that returns non-null and dismisses otherwise. The alternative button
 * appears only when getAlternativeButtonTextRes is non-null, and it only dismisses.
 */
package app.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import life.inaction.sdk.DrawableIds;
import life.inaction.sdk.R;

public abstract class BaseDialog extends AppCompatDialog {
    public BaseDialog(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Null hides the alternative button; a string resource id shows it as a button that dismisses.
     */
    public Integer getAlternativeButtonTextRes() {
        return null;
    }

    public abstract int getMessageTextRes();

    /**
     * Null leaves the primary button without an icon.
     */
    public Integer getPrimaryIconRes() {
        return null;
    }

    /**
     * May return null; the primary button then just dismisses the dialog.
     */
    public abstract Function0<Unit> getPrimaryAction();

    public abstract int getPrimaryButtonTextRes();

    public abstract int getTitleTextRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is replaced only when a window exists.
        Window localWindow = getWindow();
        if (localWindow != null) {
            localWindow.setBackgroundDrawableResource(DrawableIds.inaction_bg_ic_dialog);
        }
        setContentView(R.layout.inaction_dialog_base);
        ((AppCompatTextView) findViewById(R.id.titleText)).setText(getTitleTextRes());
        ((AppCompatTextView) findViewById(R.id.messageText)).setText(getMessageTextRes());
        MaterialButton primaryButton = (MaterialButton) findViewById(R.id.primaryButton);
        primaryButton.setText(getPrimaryButtonTextRes());
        Integer primaryIconRes = getPrimaryIconRes();
        if (primaryIconRes != null) {
            primaryButton.setIconResource(primaryIconRes.intValue());
        }
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Read on every click rather than cached in onCreate, so the action a subclass
                // returns at click time is the one that runs.
                Function0<Unit> primaryAction = BaseDialog.this.getPrimaryAction();
                if (primaryAction != null) {
                    primaryAction.invoke();
                } else {
                    BaseDialog.this.dismiss();
                }
            }
        });
        Integer alternativeButtonTextRes = getAlternativeButtonTextRes();
        if (alternativeButtonTextRes != null) {
            ((MaterialButton) findViewById(R.id.alternativeButton)).setText(alternativeButtonTextRes.intValue());
            ((MaterialButton) findViewById(R.id.alternativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    BaseDialog.this.dismiss();
                }
            });
            // Returning here skips the code below that hides the alternative button.
            return;
        }
        MaterialButton alternativeButton = (MaterialButton) findViewById(R.id.alternativeButton);
        Intrinsics.checkNotNullExpressionValue(alternativeButton, "alternativeButton");
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        alternativeButton.setVisibility(View.GONE);
    }
}
