/*
 * Handles a tap on one top-list card. It builds a ShareDialog for the card's vintage, passing the
 * card's wine image, the list type of the item at the bound position, and the activity's fragment
 * manager, then shows the dialog.
 */
package app.toplist;

import android.view.View;

import com.android.vivino.restmanager.vivinomodels.VintageBackend;

import app.location.ShareDialog;

/** Opens the wine card of a top-list card's vintage. */
public class WineCardClickListener implements View.OnClickListener {
    public final TopListAdapter adapter;
    public final int position;
    public final VintageBackend vintage;
    public final TopListAdapter.CardViewHolder holder;

    public WineCardClickListener(TopListAdapter adapter, int position, VintageBackend vintage, TopListAdapter.CardViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.vintage = vintage;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ShareDialog dialog = new ShareDialog(adapter.activity);
        dialog.setVintageId(vintage.getId());
        dialog.imagePair = holder.wineImage;
        // position is the one captured at bind time. It indexes adapter.items to find the top list
        // whose type becomes the dialog's origin.
        dialog.originSource = adapter.getListType(adapter.items.get(position).getTopListId());
        dialog.fragmentManager = adapter.activity.getSupportFragmentManager();
        dialog.show();
    }
}
