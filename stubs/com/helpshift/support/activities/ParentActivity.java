package com.helpshift.support.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.support.picker.ConversationFragment;

/**
 * Stand-in for the support chat library's host activity (the library is not served). It shows
 * the support conversation screen, whose arguments are the intent's extras. Its content can be
 * hidden from accessibility services while a sheet covers it.
 */
public class ParentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ConversationFragment fragment = new ConversationFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Sets how accessibility services treat the activity's content view. */
    public void setImportantForAccessibility(int mode) {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setImportantForAccessibility(mode);
        }
    }
}
