package com.helpshift.support.activities;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the support chat library's host activity (the library is not served). Its
 * content can be hidden from accessibility services while a sheet covers it.
 */
public class ParentActivity extends AppCompatActivity {

    /** Sets how accessibility services treat the activity's content view. */
    public void setImportantForAccessibility(int mode) {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.setImportantForAccessibility(mode);
        }
    }
}
