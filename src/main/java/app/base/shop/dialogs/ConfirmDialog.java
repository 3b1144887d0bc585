/*
 * Builds a two-button alert from strings kept in the fragment's arguments and reports the answer
 * to the host activity. newInstance packs the texts and the type into the bundle, and
 * onCreateDialog reads them back each time the dialog is built, so a recreated fragment shows the
 * same question.
 */
package app.base.shop.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A question with a yes and a no button. Yes hands the dialog's type to the host activity's
 * {@link Listener#onAgeVerified}; no, or dismissing it, calls {@link Listener#onCancel}.
 */
public class ConfirmDialog extends DialogFragment {

    /** The host's answer to the question. */
    public interface Listener {
        void onAgeVerified(int button);

        void onCancel();
    }

    /**
     * The type is never shown; it only comes back unchanged in onAgeVerified.
     */
    public static ConfirmDialog newInstance(String title, String message, String positive, String negative, int type) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putInt("type", type);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), (d, which) -> {
                    // A host that does not implement Listener gets no callback, and the dialog
                    // just closes.
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onAgeVerified(args.getInt("type"));
                    }
                })
                .setNegativeButton(args.getString("negative"), (d, which) -> d.cancel())
                .create();
    }

    /**
     * The no button, back and outside taps cancel the dialog and land here. Yes dismisses without
     * cancelling, so it never reaches this method.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onCancel();
        }
    }
}
