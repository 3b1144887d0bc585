package app.sharing.sections;

import android.content.Intent;
import android.widget.TextView;

import app.sharing.SectionState;
import app.toplist.TopListActivity;

/** The top lists a vintage stands in, by name; a row's tap opens its list. */
public class ListRows extends SectionRows<SectionState.Item> {

    @Override
    public void bind(TextView row, int position) {
        row.setText(items.get(position).name);
        Long id = items.get(position).id;
        row.setOnClickListener(v -> v.getContext().startActivity(TopListActivity.intent(v.getContext(), id)));
    }
}
