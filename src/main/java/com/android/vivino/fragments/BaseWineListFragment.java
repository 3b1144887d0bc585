package com.android.vivino.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;
import com.android.soltator.databasemanager.vivinomodels.UserVintageDao;
import com.android.soltator.databasemanager.vivinomodels.UserVintageUnified;
import com.android.soltator.databasemanager.vivinomodels.Vintage;
import com.soltator.android.CoreApplication;
import com.soltator.android.R;

import java.util.ArrayList;
import java.util.List;

import app.common.ErrorParser;
import app.db.DatabaseHelper;
import app.filter.ui.SectionHeaderProvider;
import app.location.VintageHelper;
import app.sections.SectionHeaderDecoration;

/**
 * The signed-in user's wines as one list, under a header per wine type (the list cursor's SECTION
 * column), sorted by type and then name.
 */
public class BaseWineListFragment extends Fragment {
    public WineCursorAdapter adapter;

    /** Rows of a cursor with the columns _id, name and SECTION. */
    public static class WineCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final Cursor cursor;

        public WineCursorAdapter(Cursor cursor) {
            this.cursor = cursor;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_text_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            cursor.moveToPosition(position);
            ((TextView) holder.itemView.findViewById(R.id.row_text)).setText(cursor.getString(cursor.getColumnIndex("name")));
        }

        @Override
        public int getItemCount() {
            return cursor.getCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_wine_list, container, false);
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
            if (vintage != null) {
                String section = vintage.getLocal_wine() != null && vintage.getLocal_wine().getType_id() != null
                        ? ErrorParser.getWineTypeName(vintage.getLocal_wine().getType_id(), getContext()) : null;
                rows.add(new String[]{String.valueOf(own.getLocal_id()), VintageHelper.getDisplayName(vintage), section});
            }
        }
        rows.sort((a, b) -> a[2] == null ? (b[2] == null ? a[1].compareTo(b[1]) : 1) : b[2] == null ? -1
                : a[2].equals(b[2]) ? a[1].compareTo(b[1]) : a[2].compareTo(b[2]));
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "name", UserVintageUnified.CustomColumns.SECTION.name()});
        for (String[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }
}
