/*
 * Lists the signed-in user's wines as cards in a RecyclerView, with a header per wine type.
 * loadWines reads the user's UserVintage rows once, keeps those with a local vintage, sorts them
 * and copies id, name and section into a MatrixCursor. WineCursorAdapter binds each cursor
 * position by reloading that UserVintage and its Vintage from the database. A card can also change
 * the wine's cellar count, which writes a UserCellar entry and updates the stored UserVintage.
 */
package com.android.vivino.fragments;

import android.animation.ObjectAnimator;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Review;
import com.android.soltator.databasemanager.vivinomodels.UserCellar;
import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintageUnified;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.android.vivino.MainApplication;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.filter.ui.SectionHeaderProvider;
import app.galmenia.AnimationHost;
import app.galmenia.AnimationToggleListener;
import app.galmenia.GalmeNiaViewHolder;
import app.labelscan.ProfileNavigator;
import app.location.VintageHelper;
import app.sections.SectionHeaderDecoration;

/**
 * The signed-in user's wines as one list, under a header per wine type (the list cursor's SECTION
 * column), sorted by type and then name.
 */
public class BaseWineListFragment extends Fragment {
    /**
     * Set in onCreateView, and null until the view is first created.
     */
    public WineCursorAdapter adapter;

    /**
     * The user's wines as cards, from a cursor with the columns _id (the UserVintage's local id),
     * name and SECTION. A tap opens the wine; the edit toggle shows the cellar controls.
     */
    public static class WineCursorAdapter extends RecyclerView.Adapter<GalmeNiaViewHolder> implements AnimationHost {
        public final Cursor cursor;

        public WineCursorAdapter(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public GalmeNiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalmeNiaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_wine_card, parent, false));
        }

        @Override
        public void onBindViewHolder(GalmeNiaViewHolder holder, int position) {
            // Position n is cursor row n in sorted order. Moving first makes the getLong and
            // getString calls below read this card's row.
            cursor.moveToPosition(position);
            // Only the id and name come from the cursor. Everything else is loaded from the
            // database on each bind, so a rebind shows stored changes even though the cursor is a
            // snapshot.
            UserVintage own = DatabaseHelper.getUserVintageDao().load(cursor.getLong(cursor.getColumnIndex("_id")));
            Vintage vintage = DatabaseHelper.getVintageDao().load(own.getVintage_id());
            Picasso.get().load(VintageHelper.getVintageImageUri(vintage)).placeholder(R.drawable.thumbnail_placeholder).into(holder.wineImage);
            holder.wineryName.setText(VintageHelper.getWineryName(vintage));
            holder.wineName.setText(cursor.getString(cursor.getColumnIndex("name")));
            String region = VintageHelper.getRegionName(vintage);
            String country = VintageHelper.getCountryName(vintage);
            // With an empty country only the region shows. Otherwise the country's display name in
            // the app locale follows the region and a comma. For example, region Napa with country
            // US in an English locale gives "Napa, United States", and an empty region gives
            // "United States" alone.
            show(holder.regionCountry, TextUtils.isEmpty(country) ? region : (TextUtils.isEmpty(region) ? "" : region + ", ")
                    + new Locale("", country).getDisplayCountry(MainApplication.locale));
            Float average = vintage.getLocal_statistics() != null ? vintage.getLocal_statistics().getRatings_average() : null;
            // A missing or zero average hides the rating, and 4.2 shows as "4.2".
            show(holder.rating, average != null && average > 0 ? new DecimalFormat("#.0").format(average) : null);
            PriceAvailability prices = vintage.getPriceAvailability();
            show(holder.price, prices != null && prices.getMedian() != null ? price(prices.getMedian().getAmount(), prices.getCurrency()) : null);
            Review review = own.getLocal_review();
            holder.personalInfoSection.setVisibility(review != null ? View.VISIBLE : View.GONE);
            if (review != null) {
                show(holder.reviewNote, review.getNote());
                holder.reviewRating.setRating(review.getRating() != null ? review.getRating() : 0f);
                // The date text, place name and paid price are collected and the empty ones
                // dropped. With no place the line reads "<date>, <price>", and with none at all
                // show hides it.
                List<String> details = new ArrayList<>();
                details.add(com.android.vivino.views.TextUtils.getLogManagerReviewsDaysPassed(holder.itemView.getContext(), review.getCreated_at()));
                details.add(own.getPlace() != null ? own.getPlace().getName() : null);
                details.add(own.getLocal_price() != null ? price(own.getLocal_price().getAmount(), own.getLocal_price().getCurrency()) : null);
                details.removeIf(TextUtils::isEmpty);
                show(holder.reviewDateLocationPrice, TextUtils.join(", ", details));
            }
            show(holder.personalNote, own.getPersonal_note());
            holder.wishlistToggle.setChecked(own.getWishlisted_at() != null);
            // The click casts the view's context to FragmentActivity, so the card must sit in one.
            holder.itemView.setOnClickListener(v -> ProfileNavigator.open((FragmentActivity) v.getContext(), own.getLabelScan(), own, holder.wineImage, null));

            // View holders are recycled, so every bind closes the cellar editor and hides the edit
            // label. Without this, a reused card would keep the previous wine's edit state.
            holder.cellarContainer.setVisibility(View.GONE);
            holder.editLabel.setAlpha(0f);
            holder.editLabel.setVisibility(View.GONE);
            holder.cellarCount.setText(String.valueOf(own.getCellar_count() != null ? own.getCellar_count() : 0));
            holder.toggleButton.setOnClickListener(v -> {
                // The container's visibility is the current state. Hidden means the editor opens
                // and the label fades to 1; visible means it closes and the label fades to 0.
                boolean editing = holder.cellarContainer.getVisibility() != View.VISIBLE;
                holder.cellarContainer.setVisibility(editing ? View.VISIBLE : View.GONE);
                ObjectAnimator fade = ObjectAnimator.ofFloat(holder.editLabel, View.ALPHA, editing ? 1f : 0f);
                fade.addListener(new AnimationToggleListener(this, holder));
                fade.start();
            });
            holder.cellarAddButton.setOnClickListener(v -> changeCellar(own, holder, "add", 1));
            holder.cellarRemoveButton.setOnClickListener(v -> changeCellar(own, holder, "consume", -1));
        }

        /** Sets the text, and hides the view when there is none. */
        static void show(TextView view, String text) {
            view.setText(text);
            // TextUtils.isEmpty counts both null and "" as empty, so a null from the callers hides
            // the view.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }

        /** The amount in the currency (when it has one), or null without an amount. */
        static String price(Float amount, String currency) {
            // A non-null code must be one Currency.getInstance knows, or it throws
            // IllegalArgumentException. A null code reaches the formatter as null.
            return amount == null ? null : com.android.vivino.views.TextUtils.avgPriceFormatter(amount,
                    currency != null ? Currency.getInstance(currency) : null, MainApplication.locale);
        }

        /**
         * Writes a cellar entry of one bottle (type 'add' or 'consume') for the wine's vintage and
         * keeps the wine's cellar count, which never goes below 0 (a removal at 0 writes nothing).
         */
        void changeCellar(UserVintage own, GalmeNiaViewHolder holder, String type, int change) {
            int count = own.getCellar_count() != null ? own.getCellar_count() : 0;
            // At count 0 a removal gives -1 and returns before any write. At count 2 an add writes
            // one entry, then stores and shows 3.
            if (count + change < 0) {
                return;
            }
            UserCellar entry = new UserCellar();
            // The entry always records one bottle, and only its type tells an add from a consume.
            entry.setLocal_cellar_id(own.getVintage_id());
            entry.setType(type);
            entry.setCount(1);
            entry.setCreated_at(new Date());
            DatabaseHelper.getUserCellarDao().insert(entry);
            // The new count is saved on the UserVintage and set on the card directly, without a
            // rebind.
            own.setCellar_count(count + change);
            DatabaseHelper.getUserVintageDao().update(own);
            holder.cellarCount.setText(String.valueOf(count + change));
        }

        @Override
        public int getItemCount() {
            return cursor.getCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_wine_list, container, false);
        // The cursor is built once per view creation, so changes to which wines exist or to their
        // names reach the list only when the view is created again.
        adapter = new WineCursorAdapter(loadWines());
        list.addItemDecoration(new SectionHeaderDecoration(getResources().getDimensionPixelSize(R.dimen.wine_list_section_height), true, new SectionHeaderProvider(this)));
        list.setAdapter(adapter);
        return list;
    }

    /** The user's matched wines, sectioned by wine type. */
    public Cursor loadWines() {
        List<String[]> rows = new ArrayList<>();
        for (UserVintage own : DatabaseHelper.getUserVintageDao().queryBuilder()
                .where(UserVintageDao.Properties.User_id.eq(CoreApplication.getCurrentUserId())).list()) {
            Vintage vintage = own.getLocal_vintage();
            // Rows without a local vintage are left out, and a vintage with no wine or wine type
            // gets a null section.
            if (vintage != null) {
                String section = vintage.getLocal_wine() != null && vintage.getLocal_wine().getType_id() != null
                        ? ErrorParser.getWineTypeName(vintage.getLocal_wine().getType_id(), getContext()) : null;
                rows.add(new String[]{String.valueOf(own.getLocal_id()), VintageHelper.getDisplayName(vintage), section});
            }
        }
        // Rows with a section come before those without. Sections compare by String.compareTo,
        // names break ties within a section, and sectionless rows sort by name alone. For example,
        // (Red,B), (null,A), (White,C), (Red,A) sort to Red A, Red B, White C, then A.
        rows.sort((a, b) -> a[2] == null ? (b[2] == null ? a[1].compareTo(b[1]) : 1) : b[2] == null ? -1
                : a[2].equals(b[2]) ? a[1].compareTo(b[1]) : a[2].compareTo(b[2]));
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", UserVintageUnified.CustomColumns.SECTION.name()});
        for (String[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }
}
