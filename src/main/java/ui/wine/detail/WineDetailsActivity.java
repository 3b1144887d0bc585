package ui.wine.detail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.AwardDao;
import com.android.soltator.databasemanager.vivinomodels.TopList;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.soltator.databasemanager.vivinomodels.VintageDao;
import com.android.soltator.databasemanager.vivinomodels.VintageTopListRanking;
import com.android.soltator.databasemanager.vivinomodels.VintageTopListRankingDao;
import com.android.soltator.databasemanager.vivinomodels.WineCriticReviewDao;
import com.android.vivino.restmanager.vivinomodels.ExploreResult;
import com.android.vivino.restmanager.vivinomodels.MatchBackend;
import com.android.vivino.restmanager.vivinomodels.VintageBackend;
import com.android.vivino.retrofit.TopListInclude;
import com.soltator.android.CoreApplication;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiProvider;
import app.common.CollectionHelper;
import app.db.DatabaseHelper;
import app.location.VintageHelper;
import app.sharing.SectionState;
import app.sharing.sections.VintageRows;
import h.x.a.d_2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import soltator.web.app.R;

/**
 * The wine page of a stored vintage (extra {@link #EXTRA_VINTAGE_ID}): its grapes, the food it
 * goes with and how to serve it, the user's own correction of the wine type taken first; then tabs
 * of the top lists it stands in, its critic reviews and awards, and the wine's vintages, shown from
 * the database and again once the backend's answers are stored.
 */
public class WineDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_VINTAGE_ID = "vintage_id";

    public d_2 sections;
    public WineTabsAdapter tabs;
    /** The current user's own wine of this vintage, if any. */
    public UserVintage userVintage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_details);
        Vintage vintage = DatabaseHelper.getVintageDao().load(getIntent().getLongExtra(EXTRA_VINTAGE_ID, 0));
        if (vintage == null) {
            finish();
            return;
        }
        setTitle(VintageHelper.getDisplayName(vintage));
        List<UserVintage> own = DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.Vintage_id.eq(vintage.getId()), UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId())).list();
        userVintage = own.isEmpty() ? null : own.get(0);
        sections = new d_2();
        sections.a_4.add(new GrapesAdapter(sections, this, vintage.getWine_id(), vintage.getId()));
        sections.a_4.add(new FoodPairingAdapter(sections, this, vintage, userVintage));
        tabs = new WineTabsAdapter(sections, this, tabsData(vintage, userVintage));
        sections.a_4.add(tabs);
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(sections);
        loadTabs(vintage, userVintage);
    }

    /** For the user's own wine, the menu opens its your-wine step (rating, note, price, place). */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        if (userVintage != null) menu.add(0, R.string.your_wine, 0, R.string.your_wine);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() != R.string.your_wine) return super.onOptionsItemSelected(item);
        startActivity(new android.content.Intent(this, com.android.soltator.activities.YourWineActivity.class).putExtra("local_wine_id", userVintage.getLocal_id()));
        return true;
    }

    /** The stored top lists, critic reviews, awards and wine's vintages (newest first) of {@code vintage}. */
    static WineTabsAdapter.TabsData tabsData(Vintage vintage, UserVintage userVintage) {
        List<SectionState.Item> lists = new ArrayList<>();
        for (VintageTopListRanking ranking : DatabaseHelper.getVintageTopListRankingDao().queryBuilder()
                .where(VintageTopListRankingDao.Properties.VintageId.eq(vintage.getId())).list()) {
            TopList list = DatabaseHelper.getTopListDao().load(ranking.getTopListId());
            if (list != null) {
                lists.add(new SectionState.Item(list.getId(), list.getName()));
            }
        }
        List<VintageRows.Row> vintages = new ArrayList<>();
        if (vintage.getWine_id() != null) {
            for (Vintage other : DatabaseHelper.getVintageDao().queryBuilder()
                    .where(VintageDao.Properties.Wine_id.eq(vintage.getWine_id())).orderDesc(VintageDao.Properties.Year).list()) {
                vintages.add(new VintageRows.Row(other));
            }
        }
        return new WineTabsAdapter.TabsData(vintage, userVintage, lists,
                DatabaseHelper.getWineCriticReviewDao().queryBuilder().where(WineCriticReviewDao.Properties.Vintage_id.eq(vintage.getId())).list(),
                DatabaseHelper.getAwardDao().queryBuilder().where(AwardDao.Properties.Vintage_id.eq(vintage.getId())).list(),
                vintages, true);
    }

    /**
     * Asks the backend for the vintage (with its top lists, critic reviews and awards) and for the
     * wine's vintages; stores each answer and shows the tabs again. A failed call leaves the tabs as
     * they are.
     */
    void loadTabs(Vintage vintage, UserVintage userVintage) {
        ApiProvider.getApi().getVintageDetails(String.valueOf(vintage.getId()), false, TopListInclude.reference, false, null, null,
                CollectionHelper.getPreferenceString("pref_key_state", null)).enqueue(new Callback<VintageBackend>() {
            @Override
            public void onResponse(Call<VintageBackend> call, Response<VintageBackend> response) {
                if (!isFinishing() && response.isSuccessful() && response.body() != null) {
                    VintageHelper.persistVintage(response.body());
                    tabs.setData(tabsData(vintage, userVintage));
                }
            }

            @Override
            public void onFailure(Call<VintageBackend> call, Throwable t) {
            }
        });
        if (vintage.getWine_id() == null) {
            return;
        }
        ApiProvider.getApi().explore("vintages/_explore?wine_ids=" + vintage.getWine_id(), 25).enqueue(new Callback<ExploreResult>() {
            @Override
            public void onResponse(Call<ExploreResult> call, Response<ExploreResult> response) {
                if (!isFinishing() && response.isSuccessful() && response.body() != null && response.body().matches != null) {
                    for (MatchBackend match : response.body().matches) {
                        VintageHelper.persistVintage(match.vintage);
                    }
                    tabs.setData(tabsData(vintage, userVintage));
                }
            }

            @Override
            public void onFailure(Call<ExploreResult> call, Throwable t) {
            }
        });
    }
}
