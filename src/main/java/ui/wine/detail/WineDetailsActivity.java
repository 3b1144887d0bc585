package ui.wine.detail;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;

import java.util.List;

import app.db.DatabaseHelper;
import app.location.VintageHelper;
import h.x.a.d_2;
import soltator.web.app.R;

/**
 * The wine page of a stored vintage (extra {@link #EXTRA_VINTAGE_ID}): its grapes, the food it
 * goes with and how to serve it, the user's own correction of the wine type taken first.
 */
public class WineDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_VINTAGE_ID = "vintage_id";

    public d_2 sections;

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
        sections = new d_2();
        sections.a_4.add(new GrapesAdapter(sections, this, vintage.getWine_id(), vintage.getId()));
        sections.a_4.add(new FoodPairingAdapter(sections, this, vintage, own.isEmpty() ? null : own.get(0)));
        ((RecyclerView) findViewById(R.id.recycler_view)).setAdapter(sections);
    }
}
