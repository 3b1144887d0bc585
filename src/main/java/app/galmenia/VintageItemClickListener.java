/*
 * Opens a popup on a matched compare row and routes the picked item to the CompareAdapter:
 * removing by the row's current position, changing or saving by its QuickCompare.
 */
package app.galmenia;

import android.view.View;
import android.widget.PopupMenu;

import com.android.soltator.databasemanager.vivinomodels.QuickCompare;
import com.soltator.android.R;

import app.social.user.VintageViewHolder;

/** The menu of a matched compare row: remove the row, change its wine or year, or save it to the user's wines. */
public class VintageItemClickListener implements View.OnClickListener {
    public final CompareAdapter adapter;
    public final View anchor;
    public final QuickCompare compare;
    public final VintageViewHolder holder;

    public VintageItemClickListener(CompareAdapter adapter, View anchor, QuickCompare compare, VintageViewHolder holder) {
        this.adapter = adapter;
        this.anchor = anchor;
        this.compare = compare;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        PopupMenu menu = new PopupMenu(anchor.getContext(), anchor);
        menu.getMenu().add(0, R.string.compare_remove, 0, R.string.compare_remove);
        menu.getMenu().add(0, R.string.change_wine_or_year, 1, R.string.change_wine_or_year);
        // Save is offered only while the compare has no user vintage id, so an already saved row
        // shows two items.
        if (compare.getUser_vintage_id() == null) {
            menu.getMenu().add(0, R.string.compare_save, 2, R.string.compare_save);
        }
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.string.compare_remove) {
                // getAdapterPosition is taken at pick time, after any moves of the row.
                adapter.removeCompare(holder.getAdapterPosition());
            } else if (item.getItemId() == R.string.change_wine_or_year) {
                adapter.showChangeWineDialog(compare);
            } else {
                adapter.saveScanAsVintage(compare);
            }
            return true;
        });
        menu.show();
    }
}
