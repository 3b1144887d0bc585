/*
 * Picks the one wine style the user is nearly out of, by running a raw SQL aggregate over the
 * local cellar tables, and shows it as a best-of-style band with a matching heading. load2 must
 * run first. It stores the style name and the summed bottle count that getHeading later reads. It
 * then hands the style id to loadWineStyles from the parent band, or calls showError when no style
 * qualifies. Apart from the heading, the band changes only the parent's image, feed source and
 * type label.
 */
package app.market.section.panels;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.UserCellarDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.VintageDao;
import com.android.soltator.databasemanager.vivinomodels.WineDao;
import com.android.soltator.databasemanager.vivinomodels.WineStyleDao;
import com.soltator.android.R;

import app.shoppingcart.BandCallback;
import app.market.sections.BestOfStyleBand;
import app.analytics.MarketEvent;
import app.db.DatabaseHelper;
import app.location.FeedSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CellarBand extends BestOfStyleBand {

    /**
     * currentCellarCount refers cellar count in user's cellar
     */
    public int currentCellarCount;

    public CellarBand(final h.x.a.a context, final FragmentActivity activity, final androidx.fragment.app.FragmentManager bandHost) {
        // Every cellar band reports under the market action analytics event.
        super(context, activity, bandHost, MarketEvent.AnalyticsEvent.MARKET_ACTION_BAND);
    }

    @Override
    public String getHeading(String heading) {
        int res = R.string.you_are_almost_out;
        // Zero bottles selects the "out" wording. Any other count, which the query caps at 2,
        // selects "almost out". Either string is formatted with the style name.
        if (currentCellarCount == 0) {
            res = R.string.you_are_out;
        }
        return activity.getString(res, styleName);
    }

    @Override
    public int pickRandomLandscape() {
        return R.drawable.list_img_cellar;
    }

    @Override
    public FeedSource getMarketSection() {
        return FeedSource.MARKET_CELLAR_BAND;
    }

    @Override
    public void load2(BandCallback callback) throws IOException {
        canceled = false;
        this.callback = callback;
        Long currentStyleId = null;

        // Wine style with at most 2 bottles left in the cellar and more than 3 ever added
        StringBuilder query = new StringBuilder();
        // Both subqueries group by vintage id, so each vintage joins at most one CURRENT row and
        // one HISTORY row, and the style-level sums count no vintage twice. CURRENT is an inner
        // join, so vintages with no USER_VINTAGE row drop out. HISTORY is a left join, and a style
        // with no history sums to NULL, which fails the > 3 test. Example: counts 1 and 1 with 4
        // and 2 added give 2 and 6 and pass, while counts 2 and 1 give 3 and fail. The ascending
        // order takes the style whose latest change is oldest.
        query.append("SELECT WS.")
                .append(WineStyleDao.Properties.Id.columnName).append(", WS.").append(WineStyleDao.Properties.Name.columnName).append(", SUM(CURRENT.CELLAR_COUNT) current_cellar_count, SUM(HISTORY.added), MAX(HISTORY.LAST_UPDATED_AT)")
                .append(" FROM ").append("VINTAGE").append(" V")

                .append(" JOIN(")
                .append("     SELECT V.").append(VintageDao.Properties.Id.columnName).append(", UV.").append(UserVintageDao.Properties.Cellar_count.columnName)

                .append("    FROM ").append("USER_VINTAGE").append(" UV")
                .append("     JOIN ").append("VINTAGE").append(" V ON V.").append(VintageDao.Properties.Id.columnName).append(" = UV.").append(UserVintageDao.Properties.Vintage_id.columnName)
                .append("    GROUP BY V.").append(VintageDao.Properties.Id.columnName)
                .append(")  AS CURRENT ON V.").append(VintageDao.Properties.Id.columnName).append(" = CURRENT.ID")
                .append(" LEFT JOIN(")
                .append("    SELECT V.").append(VintageDao.Properties.Id.columnName).append(", SUM(CASE WHEN CH.").append(UserCellarDao.Properties.Type.columnName).append(" = 'add' THEN count ELSE 0 END) added, SUM(CASE WHEN CH.").append(UserCellarDao.Properties.Type.columnName).append(" = 'consume' THEN count ELSE 0 END) consumed, MAX(CH.").append(UserCellarDao.Properties.Created_at.columnName).append(") as LAST_UPDATED_AT")
                .append("     FROM ").append("VINTAGE").append(" V")
                .append("    JOIN ").append("USER_CELLAR").append(" CH ON CH.").append(UserCellarDao.Properties.Local_cellar_id.columnName).append(" = V.").append(VintageDao.Properties.Id.columnName)
                .append("    GROUP BY V.").append(VintageDao.Properties.Id.columnName)
                .append(") AS HISTORY ON V.").append(VintageDao.Properties.Id.columnName).append(" = HISTORY.ID")
                .append(" JOIN ").append("WINE").append(" W ON  W.").append(WineDao.Properties.Id.columnName).append(" = V.").append(VintageDao.Properties.Wine_id.columnName)
                .append(" JOIN ").append("WINE_STYLE").append(" WS ON WS.").append(WineStyleDao.Properties.Id.columnName).append(" = W.").append(WineDao.Properties.Style_id.columnName)
                .append(" GROUP BY WS.").append(WineStyleDao.Properties.Id.columnName)
                .append(" HAVING SUM(CURRENT.CELLAR_COUNT) <= 2 AND SUM(HISTORY.added) > 3")
                .append(" ORDER BY MAX(HISTORY.LAST_UPDATED_AT)")
                .append(" LIMIT 1");

        //Run query and find result candidates
        Cursor c = DatabaseHelper.query(query.toString());
        try {

            // With LIMIT 1 the loop reads at most one row. When there is none, currentStyleId
            // stays null and the band ends in showError.
            if( c.moveToFirst()){
                do{
                    styleName = c.getString(c.getColumnIndex(WineStyleDao.Properties.Name.columnName));
                    currentStyleId = c.getLong( c.getColumnIndex(WineStyleDao.Properties.Id.columnName) );
                    // Read through the query's current_cellar_count alias, which getHeading then
                    // uses.
                    currentCellarCount = c.getInt( c.getColumnIndex("current_cellar_count") );

                    //Debugging info
                    String styleIdInfo = "style id: " + currentStyleId;
                    String styleNameInfo = "style name: " + styleName;
                    String cellarCountInfo = "currentCellarCount: " + currentCellarCount;

                }while(c.moveToNext());
            }

        } finally {
            // Closed in finally so the cursor is released even if a column read throws.
            c.close();
        }

        //update GUI
        if (currentStyleId != null) {
            // loadWineStyles takes a list, so the single chosen style is wrapped in a one-element
            // list.
            List<Long> list = new ArrayList<Long>(1);
            list.add(currentStyleId);
            loadWineStyles(list);
        } else {
            showError();
        }
    }

    @Override
    public String getBandType() {
        return "Cellar Band";
    }
}
