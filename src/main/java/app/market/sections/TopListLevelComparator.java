/*
 * Orders top lists by ascending level, with a null level counted as 1, so a list without a level
 * sorts with level 1 and before level 2.
 */
package app.market.sections;

import com.android.soltator.databasemanager.vivinomodels.TopList;

import java.util.Comparator;

public class TopListLevelComparator implements Comparator<TopList> {
    public TopListLevelComparator(TopListsAdapter topListsAdapter) {
    }

    @Override
    public int compare(TopList o1, TopList o2) {
        int level1 = o1.getLevel() != null ? o1.getLevel() : 1;
        int level2 = o2.getLevel() != null ? o2.getLevel() : 1;

        return Integer.compare(level1, level2);
    }
}
