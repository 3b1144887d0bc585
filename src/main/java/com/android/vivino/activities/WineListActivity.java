package com.android.vivino.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.vivino.fragments.BaseWineListFragment;
import com.soltator.android.R;

/** The user's wines ({@link BaseWineListFragment}), opened from the wines of the own profile. */
public class WineListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wine_list);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.wine_list_container, new BaseWineListFragment()).commitNow();
        }
    }
}
