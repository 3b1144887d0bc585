/*
 * Stateless dialog button handler that only dismisses the dialog; the constructor is private, so
 * use the shared instance.
 */
package app.filter.ui;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener instance = new DismissDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private DismissDialogListener() {
    }
}
