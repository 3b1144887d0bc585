package com.android.vivino.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.QuickCompare;
import com.soltator.android.R;
import com.soltator.android.activities.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.core.main.camera.ImportMode;
import app.db.DatabaseHelper;
import app.jobs.VintageUpdateEvent;
import com.android.soltator.activities.YourWineActivity;
import com.android.soltator.camera.ImportPictureActivity;
import app.galmenia.CompareAdapter;
import app.jobs.events.ScanResultEvent;

/**
 * The quick-compare list of the user's scanned labels (CompareAdapter over the stored rows). A row
 * is redrawn when the result of its label scan arrives. The menu picks more labels to compare; a
 * row saved to the user's wines opens that wine's your-wine step, whose rating and price add it
 * to the user's wines at the backend.
 */
public class CompareWinesActivity extends BaseActivity {

    /** The row the user opened last. */
    public QuickCompare currentCompare;
    public CompareAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compare_wines);
        RecyclerView list = findViewById(R.id.compare_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CompareAdapter(this);
        adapter.compares = DatabaseHelper.getQuickCompareDao().loadAll();
        list.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.string.compare_add, 0, R.string.compare_add);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.string.compare_add) return super.onOptionsItemSelected(item);
        startActivity(new Intent(this, ImportPictureActivity.class).putExtra("mode", ImportMode.COMPARE));
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VintageUpdateEvent event) {
        if (event.added) {
            startActivity(new Intent(this, YourWineActivity.class).putExtra("local_wine_id", event.userVintage.getLocal_id()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanResultEvent event) {
        int position = event.localId == null ? RecyclerView.NO_POSITION : adapter.findPositionByLabelId(event.localId);
        if (position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position);
        }
    }
}
