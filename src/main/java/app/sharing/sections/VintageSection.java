/*
 * Sets up the vintages tab with its title and an empty VintageRows; the constructor leaves the
 * page vintage, user vintage and row list fields unset.
 */
package app.sharing.sections;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;

import java.util.List;

import soltator.web.app.R;

/** The vintages tab: the wine's vintages. */
public class VintageSection extends TabSection<VintageRows> {

    public Vintage vintage;
    public UserVintage userVintage;
    public List<VintageRows.Row> vintageRows;

    public VintageSection(FragmentActivity activity, h.x.a.a host) {
        super(activity, host, R.string.wine_tab_vintages, new VintageRows());
    }
}
