/*
 * Binds one tab row per vintage of the wine, showing the year with the rating where there is one,
 * and marks the page's vintage in bold.
 */
package app.sharing.sections;

import android.graphics.Typeface;
import android.widget.TextView;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageStatistics;

import soltator.web.app.R;

/** The wine's vintages: year and average rating (if rated); the page's own vintage in bold. */
public class VintageRows extends SectionRows<VintageRows.Row> {

    public Vintage vintage;
    public UserVintage userVintage;

    @Override
    public void bind(TextView row, int position) {
        Vintage shown = items.get(position).vintage;
        VintageStatistics statistics = shown.getLocal_statistics();
        // The rating is shown only when statistics exist and the average is above zero; for
        // example, an average of 0 shows the year alone.
        row.setText(statistics != null && statistics.getRatings_average() != null && statistics.getRatings_average() > 0
                ? row.getContext().getString(R.string.vintage_year_rating, shown.getYear(), statistics.getRatings_average())
                : shown.getYear());
        // Matching is by id, so another Vintage object with the same id is still bold; with no
        // page vintage, no row is bold.
        boolean own = vintage != null && vintage.getId().equals(shown.getId());
        row.setTypeface(null, own ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** One vintage of the wine. */
    public static class Row {
        public final Vintage vintage;

        public Row(Vintage vintage) {
            this.vintage = vintage;
        }
    }
}
