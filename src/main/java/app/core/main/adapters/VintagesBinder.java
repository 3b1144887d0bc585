package app.core.main.adapters;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.MainApplication;
import com.android.vivino.activities.WineListActivity;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;

import java.util.List;

import app.location.VintageHelper;
import h.x.a.d_2;

/**
 * The user's wines on the profile, one row each: the wine's name and year, or "scanned" while
 * unmatched. On the own profile a row opens the whole wine list.
 */
public class VintagesBinder extends h.x.a.b<TextRowHolder> {

    public final d_2 adapter;
    public final User user;
    public final FragmentActivity activity;
    public List<UserVintage> vintages;

    public VintagesBinder(User user, d_2 adapter, List<UserVintage> vintages, FragmentActivity activity) {
        super(adapter);
        this.adapter = adapter;
        this.user = user;
        this.vintages = vintages;
        this.activity = activity;
    }

    @Override
    public int b() {
        return vintages != null ? vintages.size() : 0;
    }

    /** Redraws the list after vintages changed. */
    public void notifyDataChanged() {
        refresh();
    }

    @Override
    public TextRowHolder onCreateViewHolder(ViewGroup parent) {
        return new TextRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(TextRowHolder holder, int position) {
        Vintage vintage = vintages.get(position).getLocal_vintage();
        holder.text.setText(vintage != null ? VintageHelper.getDisplayName(vintage)
                : activity.getString(com.soltator.android.R.string.profile_wine_scanned));
        // A wine of the own profile opens the list of all the user's wines.
        if (MainApplication.isCurrentUser(user)) {
            holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, WineListActivity.class)));
        }
    }
}
