package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.soltator.android.R;

/** Asks about changing the wine or year of a quick-compare row (by the row's id). */
public class ChangeWineOrYearDialog extends DialogFragment {

    public static ChangeWineOrYearDialog newInstance(Long quickCompareId) {
        ChangeWineOrYearDialog dialog = new ChangeWineOrYearDialog();
        Bundle args = new Bundle();
        args.putLong("quick_compare_id", quickCompareId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.change_wine_or_year)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
