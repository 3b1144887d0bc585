/*
 * Renders a user's wine styles as rows; how many depends on hidden, styles, state and the host's
 * isCollapsed. setState only stores the value, which b() reads on its next call. Binding lets the
 * holder bind the style, then overwrites its name view with the formatted row text; nameOf is
 * shared with StyleModule.
 */
package app.core.main.modules;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.WineStyle;
import com.soltator.android.R;

import java.util.List;

import app.social.user.WineStyleViewHolder;
import app.core.main.host.ProfileHost;
import h.x.a.d_2;

/**
 * The user's wine styles, one row each with the style's name, level, ratings count and average. The first three
 * show unless the host shows all (isCollapsed) or the list was expanded (state {@link #STATE_EXPANDED}).
 */
public class StyleListModule extends h.x.a.b<WineStyleViewHolder> {

    public static final int STATE_EXPANDED = 2;

    public final d_2 adapter;
    public final ProfileHost host;
    public final Long userId;
    public List<UserWineStyle> styles;
    public boolean hidden;
    public int state;

    public StyleListModule(d_2 adapter, ProfileHost host, Long userId) {
        super(adapter);
        this.adapter = adapter;
        this.host = host;
        this.userId = userId;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int b() {
        // Hidden or not yet loaded (null) styles give no rows.
        if (hidden || styles == null) {
            return 0;
        }
        // With 5 styles: 5 when expanded or the host reports isCollapsed, otherwise min(3, 5) = 3;
        // with 2 styles it is 2 either way.
        return state == STATE_EXPANDED || host.isCollapsed() ? styles.size() : Math.min(3, styles.size());
    }

    public void refreshData() {
        refresh();
    }

    /**
     * Null when the style has no wine style; the row format then receives null as the name.
     */
    static String nameOf(UserWineStyle style) {
        WineStyle wineStyle = style.getWineStyle();
        return wineStyle != null ? wineStyle.getName() : null;
    }

    @Override
    public WineStyleViewHolder onCreateViewHolder(ViewGroup parent) {
        return new WineStyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wine_style, parent, false));
    }

    @Override
    public void onBindViewHolder(WineStyleViewHolder holder, int position) {
        // The position indexes styles directly; b() never returns more than styles.size().
        UserWineStyle style = styles.get(position);
        holder.bind(style);
        // Missing ratings count and average fall back to 0 and 0f, so the format never receives
        // null numbers.
        holder.nameView.setText(holder.itemView.getResources().getString(R.string.profile_style_row, nameOf(style),
                style.getRatings_count() != null ? style.getRatings_count() : 0,
                style.getRatings_average() != null ? style.getRatings_average() : 0f));
    }
}
