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
 * start, while the adventure feature is on and there are any (the row opens the first of them),
 * then a row per preview adventure with its votes, which opens it to vote.
 */
public class AdventureModule extends h.x.a.b<TextRowHolder> {

    public final ProfileHost host;
    public final Long userId;
    public List<UserAdventure> available;
    public List<UserAdventure> previews;

    public AdventureModule(d_2 adapter, ProfileHost host, Long userId) {
        super(adapter);
        this.host = host;
        this.userId = userId;
    }

    public void setStyles(List<UserWineStyle> styles) {
        boolean own = AdventureManager.isWineAdventureEnabled() && userId != null && userId == CoreApplication.getCurrentUserId();
        available = own ? AdventureManager.getInstance().getAvailableAdventures() : null;
        previews = own ? AdventureManager.getInstance().getPreviewAdventures() : null;
        refresh();
    }

    @Override
    public int b() {
        return available != null ? (available.isEmpty() ? 0 : 1) + previews.size() : 0;
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent) {
        return new TextRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        int preview = position - (available.isEmpty() ? 0 : 1);
        if (preview >= 0) {
            UserAdventure item = previews.get(preview);
            holder.text.setText(holder.itemView.getResources().getString(R.string.profile_adventure_preview,
                    item.adventure.totalVotes != null ? item.adventure.totalVotes : 0));
            holder.itemView.setOnClickListener(v -> AdventuresBinder.openAdventure(v.getContext(), item));
            return;
        }
        holder.text.setText(holder.itemView.getResources().getQuantityString(R.plurals.profile_adventures_available,
                available.size(), available.size()));
        holder.itemView.setOnClickListener(v -> AdventuresBinder.openAdventure(v.getContext(), available.get(0)));
    }
}
