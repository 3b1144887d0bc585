/*
 * Tells a section header decoration which list positions start a section and what header text to
 * draw there. Both methods read the SECTION column from the cursor of the wine list fragment's
 * adapter, moving that shared cursor to do so. getSectionHeader moves the cursor back to where it
 * was, and isSection does the same after reading a previous row.
 */
package app.filter.ui;

import android.database.Cursor;
import android.text.TextUtils;

import com.android.soltator.databasemanager.vivinomodels.UserVintageUnified;
import com.android.vivino.fragments.BaseWineListFragment;

import app.sections.SectionHeaderDecoration;

public class SectionHeaderProvider implements SectionHeaderDecoration.SectionCallback {

    public final BaseWineListFragment fragment;

    public SectionHeaderProvider(BaseWineListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isSection(int position) {
        // -1 stands for no position and is never a section.
        if (position == -1) {
            return false;
        }

        Cursor cursor = fragment.adapter.cursor;
        final int originalPosition = cursor.getPosition();
        boolean isSection;
        cursor.moveToPosition(position);

        // Only the first letter is capitalized, and the previous value is capitalized the same way
        // below, so "red" and "Red" count as one section.
        String section = capitalize(cursor.getString(cursor.getColumnIndex(UserVintageUnified.CustomColumns.SECTION.name())));
        String previousSection = section;
        if (!cursor.isFirst()) {
            cursor.moveToPrevious();
            previousSection = cursor.getString(cursor.getColumnIndex(UserVintageUnified.CustomColumns.SECTION.name()));
            cursor.moveToPosition(originalPosition);
        }
        previousSection = capitalize(previousSection);
        // A row starts a section at position 0 or when its capitalized section differs from the
        // previous row's. Rows "red", "Red" and "white" give true, false and true.
        isSection = position == 0 || section == null || !section.equals(previousSection);
        return isSection;
    }

    @Override
    public CharSequence getSectionHeader(int position) {
        if (position == -1) {
            return "";
        }

        String section;
        Cursor cursor = fragment.adapter.cursor;
        final int originalPosition = cursor.getPosition();

        cursor.moveToPosition(position);
        section = cursor.getString(cursor.getColumnIndex(UserVintageUnified.CustomColumns.SECTION.name()));
        cursor.moveToPosition(originalPosition);
        return capitalize(section);
    }

    /**
     * Upper-cases only the first character in the default locale, so "sparkling wine" becomes
     * "Sparkling wine"; null or empty gives "".
     */
    public final String capitalize(String section) {
        return TextUtils.isEmpty(section) ? "" : section.substring(0, 1).toUpperCase() + (section.length() > 1 ? section.substring(1) : "");
    }
}
