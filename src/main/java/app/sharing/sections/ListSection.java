package app.sharing.sections;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.sharing.SectionState;
import soltator.web.app.R;

/** The lists tab: the top lists the vintage stands in. */
public class ListSection extends TabSection<ListRows> {

    public List<SectionState.Item> items;

    public ListSection(FragmentActivity activity, h.x.a.a host) {
        super(activity, host, R.string.wine_tab_lists, new ListRows());
    }
}
