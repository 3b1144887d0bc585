package app.location;

import com.android.soltator.databasemanager.vivinomodels.Activity;
import com.android.soltator.databasemanager.vivinomodels.ActivityDao;
import com.android.soltator.databasemanager.vivinomodels.ViewToActivity;
import com.android.soltator.databasemanager.vivinomodels.ViewToActivityDao;
import com.android.vivino.jsonModels.ActivityItem;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseHelper;

/**
 * Stores feed activities and the lists (views) they are shown in, and reads them back as items.
 */
public class ActivityRepository {

    /** Stored activities as items; the object comes back from its stored JSON. */
    public static List<ActivityItem> toActivityItems(List<Activity> activities) {
        List<ActivityItem> items = new ArrayList<>(activities.size());
        for (Activity activity : activities) {
            ActivityItem item = new ActivityItem();
            item.id = activity.getId();
            item.subject_id = activity.getSubject_id();
            item.verb = activity.getVerb();
            item.object_type = activity.getObject_type();
            item.context = activity.getContext();
            item.occurred_at = activity.getCreated_at();
            if (activity.getObject_json() != null) {
                item.object = JsonParser.parseString(activity.getObject_json());
            }
            items.add(item);
        }
        return items;
    }

    /** Up to limit activities of a view, in the order they were stored for it. */
    public static List<Activity> getActivities(ViewToActivity.ViewType view, int limit) {
        List<ViewToActivity> links = DatabaseHelper.getViewToActivityDao().queryBuilder()
                .where(ViewToActivityDao.Properties.View.eq(view.number()))
                .orderAsc(ViewToActivityDao.Properties.Id).limit(limit).list();
        List<Activity> activities = new ArrayList<>(links.size());
        ActivityDao dao = DatabaseHelper.getActivityDao();
        for (ViewToActivity link : links) {
            Activity activity = dao.load(link.getActivityId());
            if (activity != null) {
                activities.add(activity);
            }
        }
        return activities;
    }

    /** Stores (or replaces) the activities of the items, and the subject users they embed. */
    public static void saveActivities(List<ActivityItem> items) {
        List<Activity> activities = new ArrayList<>(items.size());
        for (ActivityItem item : items) {
            if (item.subject != null) {
                app.common.ErrorParser.parseUser(item.subject);
            }
            activities.add(new Activity(item.id, item.verb, item.object_type, item.occurred_at, 0, item.subject_id, item.context,
                    item.object == null ? null : item.object.toString()));
        }
        DatabaseHelper.getActivityDao().insertOrReplaceInTx(activities);
    }

    /** Links the items to a view, after the activities already linked to it. */
    public static void saveViewActivities(List<ActivityItem> items, ViewToActivity.ViewType view) {
        List<ViewToActivity> links = new ArrayList<>(items.size());
        for (ActivityItem item : items) {
            ViewToActivity link = new ViewToActivity();
            link.setActivityId(item.id);
            link.setView(view.number());
            links.add(link);
        }
        DatabaseHelper.getViewToActivityDao().insertInTx(links);
    }
}
