/*
 * Market band for wine styles the current user rates highly, built on BestOfStyleAdapter. load2
 * reads up to five of the user's UserWineStyle rows from the local database and hands their style
 * ids to loadWineStyles. With no matching rows it reports failure. getHeading turns a style name
 * into the title, and getStyleId returns null since the ids come from the query.
 */
package app.market.sections;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;
import com.android.soltator.databasemanager.vivinomodels.UserWineStyleDao;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.soltator.android.models.Band;

import androidx.fragment.app.FragmentManager;

import app.analytics.MarketEvent;
import h.x.a.a;
import app.db.DatabaseHelper;
import app.location.FeedSource;
import app.shoppingcart.BandCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class BestOfStyleBand extends BestOfStyleAdapter {

    public BestOfStyleBand(a bandContext, FragmentActivity activity, FragmentManager manager, MarketEvent.AnalyticsEvent event) {
        super(bandContext, activity, manager, event);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public Long getStyleId() {
        return null;
    }

    @Override
    public FeedSource getMarketSection() {
        return FeedSource.MARKET_BEST_OF_THE_STYLE_YOU_LIKE;
    }

    @Override
    public String getBandType() {
        return "Best of the style you like";
    }

    @Override
    public String getHeading(String styleName) {
        String heading = null;

        // A null or empty style name gives a null heading. Otherwise the name fills the
        // because_you_like_wine string.
        if (!TextUtils.isEmpty(styleName)) {
            heading = activity.getString(R.string.because_you_like_wine, styleName);
        }

        return heading;
    }

    @Override
    public synchronized void load2(BandCallback callback) throws IOException {
        canceled = false;

        this.callback = callback;

        // Query up to five of the user's wine styles, filtered by style, ratings count and ratings average
        QueryBuilder<UserWineStyle> qb = DatabaseHelper.getUserWineStyleDao().queryBuilder();
        // Restricts the query to rows belonging to the current user.
        WhereCondition userCondition = UserWineStyleDao.Properties.User_id.eq(CoreApplication.getCurrentUserId());
        // The style id must be set and non-zero, with more than three ratings averaging above 3.8.
        // For example, a style rated four times at 3.9 passes, but one rated three times at 4.5
        // does not, since both tests are strict.
        WhereCondition[] styleConditions = {UserWineStyleDao.Properties.Style_id.notEq(0), UserWineStyleDao.Properties.Style_id.isNotNull(),
                UserWineStyleDao.Properties.Ratings_count.gt(3), UserWineStyleDao.Properties.Ratings_average.gt(3.8f)};
        qb.where(userCondition, styleConditions);
        // No ordering is set, so which five rows come back when more match is left to the
        // database.
        qb.limit(5);
        List<UserWineStyle> bestUserWineStyles = qb.list();

        if (!bestUserWineStyles.isEmpty()) {
            List<Long> userBestStyleIds = new ArrayList<Long>();

            for (UserWineStyle userWineStyle : bestUserWineStyles) {
                userBestStyleIds.add(userWineStyle.getStyle_id());
            }

            // Style ids are passed in query order, one per row.
            loadWineStyles(userBestStyleIds);
        } else {
            // No qualifying style, so the band fails.
            showError();
        }
    }
}
