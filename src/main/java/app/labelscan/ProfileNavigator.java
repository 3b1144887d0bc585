/*
 * Works out which vintage a label scan points to and opens a ShareDialog for it, passing along the
 * user's own wine and the image view used as the shared element.
 */
package app.labelscan;

import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.LabelScan;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;

import app.location.ShareDialog;

/** Opens the wine of a label scan: the user's wine card once the scan has a wine. */
public class ProfileNavigator {

    public static void open(FragmentActivity activity, LabelScan scan, UserVintage userVintage, ImageView sharedElement, Integer requestCode) {
        // The user vintage's own vintage id wins; a user vintage without one falls back to the
        // scan's id.
        Long vintageId = userVintage != null && userVintage.getVintage_id() != null ? userVintage.getVintage_id() : scan.getVintage_id();
        // With neither id there is nothing to open, so no dialog is shown.
        if (vintageId == null) return;
        ShareDialog dialog = new ShareDialog(activity);
        dialog.setVintageId(vintageId);
        if (userVintage != null) dialog.setVintage(userVintage);
        dialog.imagePair = sharedElement;
        dialog.show();
    }
}
