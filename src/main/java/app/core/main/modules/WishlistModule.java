package app.core.main.modules;

import android.view.ViewGroup;

import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.soltator.android.R;

import java.util.List;

import app.core.main.adapters.TextRowHolder;
import app.db.DatabaseHelper;
import h.x.a.d_2;

/** How many wines the user has wishlisted; shown once the user's styles are known and the wishlist has any. */
public class WishlistModule extends h.x.a.b<TextRowHolder> {

    public final Long userId;
    public List<UserWineStyle> styles;
    public int wishlisted;

    public WishlistModule(d_2 adapter, Long userId) {
        super(adapter);
        this.userId = userId;
    }

    /** Takes the user's styles and counts the stored wishlist (a database read: call it off the main thread). */
    public void setStyles(List<UserWineStyle> styles) {
        this.wishlisted = (int) DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.User_id.eq(userId), UserVintageDao.Properties.Wishlisted_at.isNotNull()).count();
        this.styles = styles;
    }

    @Override
    public int b() {
        return styles != null && wishlisted > 0 ? 1 : 0;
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
        holder.text.setText(holder.itemView.getResources().getQuantityString(R.plurals.profile_wishlist, wishlisted, wishlisted));
    }
}
