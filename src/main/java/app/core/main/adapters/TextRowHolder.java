/*
 * Inflates the one-line profile row layout and keeps its text view, so each binder sets the row's
 * text directly.
 */
package app.core.main.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltator.android.R;

/** A profile list row of one line of text. */
public class TextRowHolder extends RecyclerView.ViewHolder {
    public final TextView text;

    public TextRowHolder(ViewGroup parent) {
        // False keeps the inflated row unattached; the list adds it to the parent itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_text_row, parent, false));
        text = itemView.findViewById(R.id.row_text);
    }
}
