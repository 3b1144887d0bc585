/*
 * Shows the picker's options in a RecyclerView, keeping the full list and a filtered copy that is
 * the one on screen. filter rebuilds the copy by matching the query inside titles, ignoring case,
 * and refreshes the list. Each bound row sends its option's message through the shared
 * ConversationState when tapped. Rows are plain TextViews built in code rather than inflated.
 */
package app.support.picker.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.helpshift.conversation.viewmodel.OptionItem;
import app.support.picker.ConversationState;

/** The picker's options (those matching the search text); tapping one answers its message. */
public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionRow> {
    /** An option row. */
    public static class OptionRow extends RecyclerView.ViewHolder {
        OptionRow(TextView view) {
            super(view);
        }
    }

    private final List<OptionItem> items;
    private final List<OptionItem> shown;
    private final ConversationState state;

    public OptionsAdapter(List<OptionItem> items, ConversationState state) {
        this.items = items;
        // The copy starts with every option, so everything shows before the first filter call;
        // items itself is never changed here.
        this.shown = new ArrayList<>(items);
        this.state = state;
    }

    /** Shows the options whose title holds the query (all for an empty one); returns how many. */
    public int filter(String query) {
        shown.clear();
        // A null query counts as empty. Query and titles are both lowered in the default locale,
        // so "  Wine " finds "Wine list". An empty needle is contained in every title, so every
        // option shows.
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        for (OptionItem item : items) {
            if (item.option.title.toLowerCase(Locale.getDefault()).contains(needle)) {
                shown.add(item);
            }
        }
        notifyDataSetChanged();
        return shown.size();
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public OptionRow onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The padding is 16 dp converted to pixels: at density 2.0 it is 32 px on each side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new OptionRow(view);
    }

    @Override
    public void onBindViewHolder(OptionRow row, int position) {
        OptionItem item = shown.get(position);
        ((TextView) row.itemView).setText(item.option.title);
        // The listener captures this binding's item, so a recycled row answers the option it now
        // shows.
        row.itemView.setOnClickListener(v -> state.submitMessage(item.message, item.option, false));
    }
}
