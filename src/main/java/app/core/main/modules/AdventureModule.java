package app.core.main.modules;

import android.view.ViewGroup;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.jsonModels.WineAdventure.UserAdventure;
import com.soltator.android.R;

import java.util.List;

import app.adventure.manager.AdventureManager;
import com.soltator.android.CoreApplication;
import app.core.main.adapters.TextRowHolder;
import app.core.main.host.ProfileHost;
import feature.wine.adventures.binders.AdventuresBinder;
import h.x.a.d_2;

/**
 * On the own profile, once the user's styles are known: how many adventures the user can still
 * start, while the adventure feature is on and there are any; the row opens the first of them.
 */
public class AdventureModule extends h.x.a.b<TextRowHolder> {

    public final ProfileHost host;
    public final Long userId;
    public List<UserAdventure> available;

    public AdventureModule(d_2 adapter, ProfileHost host, Long userId) {
        super(adapter);
        this.host = host;
        this.userId = userId;
    }

    public void setStyles(List<UserWineStyle> styles) {
        available = AdventureManager.isWineAdventureEnabled() && userId != null && userId == CoreApplication.getCurrentUserId()
                ? AdventureManager.getInstance().getAvailableAdventures() : null;
        refresh();
    }

    @Override
    public int b() {
        return available != null && !available.isEmpty() ? 1 : 0;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent) {
        return new TextRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        holder.text.setText(holder.itemView.getResources().getQuantityString(R.plurals.profile_adventures_available,
                available.size(), available.size()));
        holder.itemView.setOnClickListener(v -> AdventuresBinder.openAdventure(v.getContext(), available.get(0)));
    }
}
