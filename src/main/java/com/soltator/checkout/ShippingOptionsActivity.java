/*
 * Shows a cart's shipping options in a list with dividers and section headers. The adapter is
 * built with the cart id and this activity, which serves as both its listener and the
 * ShippingOptionsView. Through that view the adapter can show or hide progress, show an error
 * dialog or set an OK result. Without a cart id the screen closes at once and no adapter is
 * created.
 */
package com.soltator.checkout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.views.AnimationUtils;
import com.android.vivino.views.ViewUtils;
import com.soltator.android.activities.BaseActivity;

import androidx.recyclerview.widget.DividerItemDecoration;
import app.sections.SectionHeaderDecoration;
import app.market.checkout.SectionHeaderProvider;
import app.market.checkout.adapters.ShippingOptionsAdapter;
import app.market.checkout.views.ShippingOptionsView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.content.res.AppCompatResources;

public class ShippingOptionsActivity extends BaseActivity implements ShippingOptionsAdapter.Listener, ShippingOptionsView {

    public static final String TAG = ShippingOptionsActivity.class.getSimpleName();

    public RecyclerView recyclerView;

    public View progressBarContainer;

    public ShippingOptionsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_options);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The Up button is shown as a close icon.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            ViewUtils.setActionBarTypeface(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.shipping_options_recycler_view);
        progressBarContainer = findViewById(R.id.progressBarContainer);

        long cartId = getIntent().getLongExtra("ARG_SHOPPING_CART_ID", 0);

        // A missing extra gives id 0; the screen finishes and no adapter is set, so the adapter
        // field stays null.
        if (cartId == 0) {
            Log.w(TAG, "You need a cart to work with!");
            supportFinishAfterTransition();
        } else {
            DividerItemDecoration dividerDecoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
            Drawable divider = AppCompatResources.getDrawable(this, R.drawable.divider_left_margin);
            if (divider == null) {
                // Fails loudly when the divider drawable cannot be resolved, instead of showing a
                // list without dividers.
                throw new IllegalArgumentException("Drawable cannot be null.");
            }
            dividerDecoration.setDrawable(divider);
            recyclerView.addItemDecoration(dividerDecoration);

            // The header height comes from a dimension resource, and the provider receives this
            // activity.
            SectionHeaderDecoration sectionHeaderDecoration = new SectionHeaderDecoration(getResources().getDimensionPixelSize
                    (R.dimen.section_header_top_height), true, new SectionHeaderProvider
                    (this));

            recyclerView.addItemDecoration(sectionHeaderDecoration);

            // This activity is passed both as the listener and as the view callback.
            adapter = new ShippingOptionsAdapter(this, cartId, this);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setResultOk() {
        // Sets the result without finishing; the caller receives it only once the screen closes.
        setResult(RESULT_OK);
    }

    @Override
    public void showError(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.error);
        alertDialog.setMessage(message);
        // OK simply dismisses the dialog, and the screen stays open.
        alertDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    @Override
    public void showProgress() {
        AnimationUtils.showView(progressBarContainer);
    }

    @Override
    public void hideProgress() {
        AnimationUtils.hideView(progressBarContainer);
    }

    @Override
    public Context getContext() {
        // Gives the adapter's view callback access to a Context.
        return this;
    }
}
