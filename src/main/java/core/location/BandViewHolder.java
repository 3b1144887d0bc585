/*
 * Wraps a row view for a RecyclerView and adds no views or state of its own.
 */
package core.location;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A band's row. */
public class BandViewHolder extends RecyclerView.ViewHolder {
    public BandViewHolder(View itemView) {
        super(itemView);
    }
}
