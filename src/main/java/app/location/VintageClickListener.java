/*
 * Each click builds a new ShareDialog for the stored vintage's id, anchored to the clicked view,
 * and shows it; the card then loads that wine from the local database by id.
 */
package app.location;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.Vintage;

/** Opens the wine card of a vintage. */
public class VintageClickListener implements View.OnClickListener {

    private final FragmentActivity activity;
    private final Vintage vintage;

    public VintageClickListener(FragmentActivity activity, Vintage vintage) {
        this.activity = activity;
        this.vintage = vintage;
    }

    @Override
    public void onClick(View view) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setVintageId(vintage.getId());
        dialog.anchor = view;
        dialog.show();
    }
}
