package app.sharing.sections;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.Award;
import com.android.soltator.databasemanager.vivinomodels.WineCriticReview;

import java.util.ArrayList;
import java.util.List;

import soltator.web.app.R;

/** The critics tab: the vintage's critic reviews, then its awards. */
public class CriticSection extends TabSection<CriticRows> {

    public List<WineCriticReview> criticReviews;
    public List<Award> awards;

    public CriticSection(FragmentActivity activity, h.x.a.a host) {
        super(activity, host, R.string.wine_tab_critics, new CriticRows());
    }

    /** The critic reviews followed by the awards. */
    public List<Object> buildItems() {
        List<Object> items = new ArrayList<>(criticReviews);
        items.addAll(awards);
        return items;
    }
}
