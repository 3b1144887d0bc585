/*
 * Opens a one-item popup on a compare row with no wine; picking it removes that row through the
 * CompareAdapter.
 */
package app.galmenia;

import android.view.View;
import android.widget.PopupMenu;

import com.android.soltator.databasemanager.vivinomodels.QuickCompare;
import com.soltator.android.R;

import app.social.user.EmptyViewHolder;

/** The menu of a compare row without a wine: remove the row. */
public class EmptyItemClickListener implements View.OnClickListener {
    public final CompareAdapter adapter;
    public final View anchor;
    public final QuickCompare compare;
    public final EmptyViewHolder holder;

    public EmptyItemClickListener(CompareAdapter adapter, View anchor, QuickCompare compare, EmptyViewHolder holder) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.compare = compare;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        // The string resource id doubles as the menu item's id.
        menu.getMenu().add(0, R.string.compare_remove, 0, R.string.compare_remove);
        menu.setOnMenuItemClickListener(item -> {
            // The position is read when the item is picked, so a row that moved since the listener
            // was made is still the one removed.
            adapter.removeCompare(holder.getAdapterPosition());
            return true;
        });
        menu.show();
    }
}
