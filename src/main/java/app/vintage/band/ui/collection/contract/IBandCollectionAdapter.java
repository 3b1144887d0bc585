/*
 * Lets band code read the wines a collection adapter shows and reach the RecyclerView adapter that
 * displays them.
 */
package app.vintage.band.ui.collection.contract;

import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.Vintage;

import java.util.List;

/** A list adapter over vintages. */
public interface IBandCollectionAdapter {
    List<Vintage> getVintages();

    RecyclerView.Adapter getAdapter();
}
