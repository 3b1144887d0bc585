/*
 * Shows at most one row, built from the first style alone: its name through StyleListModule.nameOf
 * and its ratings count. The hidden and styles fields decide whether the row appears.
 */
package app.core.main.modules;

import android.view.ViewGroup;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.soltator.android.R;

import java.util.List;

import app.core.main.adapters.TextRowHolder;
import h.x.a.d_2;

/** The user's leading wine style (the first of the styles): its name and how many wines of it were rated. */
public class StyleModule extends h.x.a.b<TextRowHolder> {

    public final Long userId;
    public List<UserWineStyle> styles;
    public boolean hidden;

    public StyleModule(d_2 adapter, Long userId) {
        super(adapter);
        this.userId = userId;
    }

    @Override
    public int b() {
        // Null or empty styles give no row, so whenever the count is 1, styles.get(0) has an
        // element to read.
        return !hidden && styles != null && !styles.isEmpty() ? 1 : 0;
    }

    public void refreshData() {
        refresh();
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent) {
        return new TextRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        UserWineStyle style = styles.get(0);
        // A missing ratings count shows as 0.
        holder.text.setText(holder.itemView.getResources().getString(R.string.profile_top_style,
                StyleListModule.nameOf(style), style.getRatings_count() != null ? style.getRatings_count() : 0));
    }
}
