package app.market.sections;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.android.vivino.databasemanager.vivinomodels.UserWineStyle;
import com.android.vivino.databasemanager.vivinomodels.UserWineStyleDao;
import com.soltator.android.CoreApplication;
import com.soltator.android.marketsection.R;
import com.soltator.android.models.Band;

import e.m.a.g_2;

import app.analytics.MarketEvent;
import app.bands.BandContext;
import app.db.SoltatorDatabaseHelper;
import app.location.FeedSource;
import app.shoppingcart.BandCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import s.b.c.l.j_2;
import s.b.c.l.l_2;

/**
 * Lists the best wines from up to five of the user's own wine styles, chosen by ratings count and
 * ratings average.
 */
public class BestOfStyleBand extends BestOfStyleAdapter {

    public BestOfStyleBand(BandContext bandContext, FragmentActivity activity, g_2 manager, MarketEvent.AnalyticsEvent event) {
        super(bandContext, activity, manager, event);
    }

    @Override
    public Band.Type getType() {
        return Band.Type.unknown;
    }

    @Override
    public Long getStyleId() {
        // There is no single fixed style. The style ids come from the user's rated styles in load.
        return null;
    }

    @Override
    public FeedSource getMarketSection() {
        return FeedSource.MARKET_BEST_OF_THE_STYLE_YOU_LIKE;
    }

    @Override
    public String getBandKey() {
        return "Best of the style you like";
    }

    @Override
    public String getHeading(String styleName) {
        // Returns null when there is no style name.
        String heading = null;

        if (!TextUtils.isEmpty(styleName)) {
            heading = activity.getString(R.string.because_you_like_wine, styleName);
        }

        return heading;
    }

    @Override
    public synchronized void load(BandCallback callback) throws IOException {
        canceled = false;

        this.callback = callback;

        // Query up to five of the user's wine styles, filtered by style, ratings count and ratings average
        j_2 qb = SoltatorDatabaseHelper.getUserWineStyleDao().queryBuilder();
        l_2 userCondition = UserWineStyleDao.Properties.User_id.a(CoreApplication.getUserId());
        // Thresholds: 0 applies to the style id, 3 to the ratings count and 3.8f to the ratings
        // average. The conditions are ANDed with the user condition.
        l_2[] styleConditions = {UserWineStyleDao.Properties.Style_id.e(0), UserWineStyleDao.Properties.Style_id.a(),
                UserWineStyleDao.Properties.Ratings_count.c(3), UserWineStyleDao.Properties.Ratings_average.c(3.8f)};
        qb.a_4.a(userCondition, styleConditions);
        // At most five rows are fetched. No ordering is set here, so results come back in query
        // order.
        qb.a(5);
        List<UserWineStyle> bestUserWineStyles = qb.e();

        // No qualifying styles means the error state, with no further load.
        if (!bestUserWineStyles.isEmpty()) {
            List<Long> userBestStyleIds = new ArrayList<Long>();

            for (UserWineStyle userWineStyle : bestUserWineStyles) {
                userBestStyleIds.add(userWineStyle.getStyle_id());
            }

            loadWineStyles(userBestStyleIds);
        } else {
            showError();
        }
    }
}
