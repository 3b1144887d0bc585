package app.feature.activityfeed.util;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.GroupedActivities;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns activities into feed rows: a run of consecutive activities of one subject with one verb
 * becomes a single grouped row (its object a GroupedActivities) that the user can expand.
 */
public class ActivityItemConverter {

    public static List<ActivityItem> convert(List<ActivityItem> items) {
        List<ActivityItem> rows = new ArrayList<>();
        int i = 0;
        while (i < items.size()) {
            ActivityItem first = items.get(i);
            int end = i + 1;
            while (end < items.size() && items.get(end).subject_id == first.subject_id && items.get(end).verb == first.verb) {
                end++;
            }
            if (end - i > 1) {
                GroupedActivities group = new GroupedActivities();
                group.activityItems = new ArrayList<>(items.subList(i, end));
                ActivityItem row = new ActivityItem();
                row.id = first.id;
                row.subject_id = first.subject_id;
                row.verb = first.verb;
                row.object_type = ActivityObjectType.grouped;
                row.setObject(group);
                rows.add(row);
            } else {
                rows.add(first);
            }
            i = end;
        }
        return rows;
    }
}
