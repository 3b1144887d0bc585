package app.sharing.sections;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The items of a tab section, one row view each. */
public abstract class SectionRows<T> {

    public List<T> items = new ArrayList<>();

    /** Shows item {@code position} in its row view. */
    public abstract void bind(TextView row, int position);
}
