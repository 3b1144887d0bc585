/*
 * Shows one message, taken from its arguments, in a plain alert dialog whose OK button only closes
 * it.
 */
package app.shoppingcart.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** A message with an OK button. */
public class ErrorDialogFragment extends DialogFragment {

    /**
     * The message is kept in the arguments rather than in a field, so a re-created dialog still
     * shows it.
     */
    public static ErrorDialogFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        ErrorDialogFragment fragment = new ErrorDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
