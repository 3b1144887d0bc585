package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.QuickCompare;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageDao;
import com.android.vivino.activities.CompareWinesActivity;
import com.soltator.android.R;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;
import app.location.VintageHelper;

/**
 * Changes the wine or year of a quick-compare row (by the row's id): lists the stored vintages, the
 * other years of the scanned wine first; the one picked becomes the vintage of the row's scan (and
 * of the user's wine saved from it; the scan drops the backend's user vintage of the matched wine,
 * so a save adds the chosen one), and the list is redrawn.
 */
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
        QuickCompare compare = DatabaseHelper.getQuickCompareDao().load(getArguments().getLong("quick_compare_id"));
        LabelScan scan = compare != null ? compare.getLabelScan() : null;
        Long wineId = scan != null && scan.getVintage() != null ? scan.getVintage().getWine_id() : null;
        List<Vintage> choices = new ArrayList<>();
        int sameWine = 0;
        for (Vintage vintage : DatabaseHelper.getVintageDao().queryBuilder().orderDesc(VintageDao.Properties.Year).list()) {
            if (scan != null && vintage.getId().equals(scan.getVintage_id())) continue;
            if (wineId != null && wineId.equals(vintage.getWine_id())) choices.add(sameWine++, vintage);
            else choices.add(vintage);
        }
        String[] names = new String[choices.size()];
        for (int i = 0; i < names.length; i++) names[i] = VintageHelper.getDisplayName(choices.get(i));
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.change_wine_or_year)
                .setItems(names, (dialog, which) -> {
                    if (scan == null) return;
                    scan.setVintage_id(choices.get(which).getId());
                    scan.setUser_vintage_id(null);
                    scan.update();
                    if (compare.getUserVintage() != null) {
                        compare.getUserVintage().setVintage_id(scan.getVintage_id());
                        compare.getUserVintage().update();
                    }
                    if (getActivity() instanceof CompareWinesActivity) {
                        ((CompareWinesActivity) getActivity()).adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
