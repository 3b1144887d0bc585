/*
 * Base activity that passes its base context through e.s.a.a_2.a before attaching it and takes its
 * title from the manifest label. On onEvent it blurs the whole window, and the next onResume
 * removes that blur.
 */
package com.soltator.android.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.EventListener;
import jp.wasabeef.blurry.Blurry;

public class BaseActivity extends AppCompatActivity implements EventListener {

	public ViewGroup rootView;

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(e.s.a.a_2.a(base));
	}

	@Override
	public void onEvent() {
		// The root of the content view's hierarchy is kept in a field so that onResume can delete
		// the blur later.
		rootView = (ViewGroup) findViewById(android.R.id.content).getRootView();
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 50 ms after posting. An Exception or OutOfMemoryError from blurring is
				// dropped, leaving the window unblurred.
				try {
					Blurry.Composer builder = Blurry.with(BaseActivity.this);
					builder.animate();
					builder.radius(10);
					builder.sampling(2);
					builder.async();
					builder.onto(rootView);
				} catch (final Exception | OutOfMemoryError ignored) {
				}
			}
		}, 50);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			final ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			// A labelRes of 0 means the manifest entry has no label resource, so the title is left
			// unchanged.
			final int labelRes = activityInfo.labelRes;
			if (labelRes != 0) setTitle(labelRes);
		} catch (final PackageManager.NameNotFoundException ignored) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// rootView stays null until onEvent has run, so nothing is deleted before the first blur.
		if (rootView != null) Blurry.delete(rootView);
	}
}
