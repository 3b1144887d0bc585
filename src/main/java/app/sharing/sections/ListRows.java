package app.sharing.sections;

import android.widget.TextView;

import app.sharing.SectionState;

/** The top lists a vintage stands in, by name. */
public class ListRows extends SectionRows<SectionState.Item> {

    @Override
    public void bind(TextView row, int position) {
        row.setText(items.get(position).name);
    }
}
