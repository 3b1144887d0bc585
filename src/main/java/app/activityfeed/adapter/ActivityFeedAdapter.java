package app.activityfeed.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.vivinomodels.Story;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.ActivityItemBase;
import com.android.vivino.jsonModels.GroupedActivities;
import com.android.vivino.jsonModels.TopStory;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.google.gson.JsonObject;
import com.soltator.android.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.auth.SignInActivity;
import app.db.DatabaseHelper;
import app.galmenia.ProfileNavigatorHolder;
import app.social.user.UserListActivity;

/**
 * Rows of the activity feed: header (a tap asks the listener to start a story), pinned rows
 * (register now: a tap opens sign-in; onboarding, top stories, friend suggestions: a tap lists them), grouped rows (a tap asks the listener to expand them) and
 * activities (a tap opens the profile of the activity's subject). Callers notify after changing the rows, except setItems, which redraws itself.
 */
public class ActivityFeedAdapter extends RecyclerView.Adapter<ActivityFeedAdapter.RowHolder> {

    public final ActivityItemListener listener;
    public final Activity activity;
    public List<ActivityItemBase> items = new ArrayList<>();

    public ActivityFeedAdapter(ActivityItemListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void addItem(ActivityItem item) {
        items.add(item);
    }

    public void addAllItems(List<ActivityItem> newItems) {
        items.addAll(newItems);
    }

    public void insertItem(int position, ActivityItem item) {
        items.add(Math.min(position, items.size()), item);
    }

    /** The row at a position, null past the end. */
    public ActivityItem getItem(int position) {
        return position >= 0 && position < items.size() ? (ActivityItem) items.get(position) : null;
    }

    public void clearAll() {
        items.clear();
    }

    public List<ActivityItemBase> getAllItems() {
        return items;
    }

    public void setItems(List<ActivityItemBase> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    public boolean hasOnboarding() {
        for (ActivityItemBase item : items) {
            if (item.object_type == ActivityObjectType.onboarding) {
                return true;
            }
        }
        return false;
    }

    public void removeOnboarding() {
        items.removeIf(item -> item.object_type == ActivityObjectType.onboarding);
    }

    /** Drops the story of activity id from the top-stories row, and the row once it is empty. */
    public void removeStory(Long id) {
        for (Iterator<ActivityItemBase> it = items.iterator(); it.hasNext(); ) {
            ActivityItem row = (ActivityItem) it.next();
            if (row.object_type == ActivityObjectType.topStories) {
                List<TopStory> stories = (List<TopStory>) row.getObject();
                stories.removeIf(story -> story.activity != null && id.equals(story.activity.id));
                if (stories.isEmpty()) {
                    it.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    /** Drops the row of activity id, and its story from the top-stories row. */
    public void removeStoryById(Long id) {
        items.removeIf(item -> item.object_type != ActivityObjectType.topStories && item.object_type != ActivityObjectType.header
                && ((ActivityItem) item).id == id);
        removeStory(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_activity_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        ActivityItem item = getItem(position);
        holder.itemView.setOnClickListener(null);
        holder.text.setText(textOf(item));
        if (item.object_type == ActivityObjectType.grouped) {
            holder.itemView.setOnClickListener(v -> listener.onItemAction(item));
        } else if (item.object_type == ActivityObjectType.header) {
            holder.itemView.setOnClickListener(v -> listener.onCreateStory());
        } else if (item.object_type == ActivityObjectType.registerNow) {
            holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, SignInActivity.class)));
        } else if (item.object_type == ActivityObjectType.suggestedUsers) {
            holder.itemView.setOnClickListener(v -> activity.startActivity(UserListActivity.of(activity,
                    ((List<User>) item.getObject()).stream().mapToLong(User::getId).toArray())));
        } else if (item.subject_id != 0) {
            holder.itemView.setOnClickListener(v -> ProfileNavigatorHolder.open((FragmentActivity) activity, item.subject_id, null));
        }
    }

    String textOf(ActivityItem item) {
        if (item.object_type == null) {
            return "";
        }
        switch (item.object_type) {
            case header:
                return activity.getString(R.string.feed_header);
            case registerNow:
                return activity.getString(R.string.feed_register_now);
            case onboarding:
                return activity.getString(R.string.feed_onboarding);
            case topStories:
                return activity.getString(R.string.feed_top_stories, ((List<?>) item.getObject()).size());
            case suggestedUsers:
                return activity.getString(R.string.feed_suggested_users, ((List<User>) item.getObject()).stream()
                        .map(User::getAlias).collect(java.util.stream.Collectors.joining(", ")));
            case grouped:
                return activity.getString(R.string.feed_grouped, ((GroupedActivities) item.getObject()).activityItems.size());
            default:
                User subject = DatabaseHelper.getUserDao().load(item.subject_id);
                Object object = item.getObject();
                String wine = object instanceof UserVintageBackend && ((UserVintageBackend) object).vintage != null
                        ? ((UserVintageBackend) object).vintage.getName() : "";
                if (item.object_type == ActivityObjectType.story && item.object != null) {
                    // A story shows its stored text (saved at once when edited), else the backend's.
                    JsonObject story = item.object.getAsJsonObject();
                    Story stored = DatabaseHelper.getStoryDao().load(story.get("id").getAsLong());
                    wine = stored != null && stored.getText() != null ? stored.getText()
                            : story.has("text") ? story.get("text").getAsString() : "";
                }
                return activity.getString(R.string.feed_activity, subject == null ? "" : subject.getAlias(), item.verb, wine);
        }
    }

    /** A feed row: one text. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public RowHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
