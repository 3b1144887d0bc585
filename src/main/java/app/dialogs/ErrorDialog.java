package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A titled message with an OK button. OK hands the dialog's type to the host activity's
 * {@link Listener#onDialogResult}; dismissing it otherwise calls {@link Listener#onCancel}.
 */
public class ErrorDialog extends DialogFragment {

    /** The host's answer to the dialog. */
    public interface Listener {
        /** OK was pressed on a dialog of this type; by default the same as {@link #onConfirm}. */
        default void onDialogResult(int resultCode) {
            onConfirm(resultCode);
        }

        /** OK was pressed, as review screens name it. */
        default void onConfirm(int type) {
        }

        void onCancel();
    }

    public static ErrorDialog newInstance(String title, String message, int type) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("type", type);
        ErrorDialog dialog = new ErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (getActivity() instanceof Listener) {
                        ((Listener) getActivity()).onDialogResult(getArguments().getInt("type"));
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onCancel();
        }
    }
}
