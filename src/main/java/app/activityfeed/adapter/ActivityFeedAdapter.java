/*
 * Holds one list of feed rows; the reading and binding methods cast each row to ActivityItem.
 * getItemViewType sends wine and story activities to ActivityViewHolder and every other row to
 * RowHolder. Both kinds get their text from textOf, and bindActivity adds the rating, price, badge
 * and image. The user, price and stored story behind a row are loaded from the DatabaseHelper DAOs
 * while the row binds. The mutators change the list without notifying, so the caller's notify is
 * what makes a change appear.
 */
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
import com.android.soltator.databasemanager.othermodels.SubscriptionName;
import com.android.soltator.databasemanager.vivinomodels.PriceAvailability;
import com.android.soltator.databasemanager.vivinomodels.Story;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.MainApplication;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.ActivityItemBase;
import com.android.vivino.jsonModels.GroupedActivities;
import com.android.vivino.jsonModels.TopStory;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.views.TextUtils;
import com.google.gson.JsonObject;
import com.soltator.android.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Currency;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import app.auth.SignInActivity;
import app.db.DatabaseHelper;
import app.galmenia.ProfileNavigatorHolder;
import app.location.ActivityStore;
import app.location.VintageHelper;
import app.social.user.ActivityViewHolder;
import app.social.user.UserListActivity;

/**
 * Rows of the activity feed: header (a tap asks the listener to start a story), pinned rows
 * (register now: a tap opens sign-in; onboarding; friend suggestions: a tap lists them; top stories: a tap asks the listener to expand them), grouped rows (a tap asks the listener to expand them) and
 * activities in an ActivityViewHolder (a tap opens the profile of the activity's subject). Callers notify after changing the rows, except setItems, which redraws itself.
 */
public class ActivityFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ActivityItemListener listener;
    public final Activity activity;
    /**
     * getAllItems returns this live list, so changes made through it reach the adapter directly.
     */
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
        // A position past the end appends: with 3 rows, inserting at 10 puts the item at index 3.
        items.add(Math.min(position, items.size()), item);
    }

    /** The row at a position, null past the end. */
    public ActivityItem getItem(int position) {
        // Returns null for a negative position too.
        return position >= 0 && position < items.size() ? (ActivityItem) items.get(position) : null;
    }

    public void clearAll() {
        items.clear();
    }

    public List<ActivityItemBase> getAllItems() {
        return items;
    }

    public void setItems(List<ActivityItemBase> newItems) {
        // Keeps the caller's list itself, so later changes to that list change the rows.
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
        // Removes every onboarding row, not just the first one.
        items.removeIf(item -> item.object_type == ActivityObjectType.onboarding);
    }

    /** Drops the story of activity id from the top-stories row, and the row once it is empty. */
    public void removeStory(Long id) {
        // Walks with an explicit iterator so that it.remove() can drop a row during the walk.
        for (Iterator<ActivityItemBase> it = items.iterator(); it.hasNext(); ) {
            ActivityItem row = (ActivityItem) it.next();
            if (row.object_type == ActivityObjectType.topStories) {
                // The row's own story list is changed in place, so the item loses the story as
                // well.
                List<TopStory> stories = (List<TopStory>) row.getObject();
                // Matches on story.activity.id with equals; stories without an activity are kept.
                stories.removeIf(story -> story.activity != null && id.equals(story.activity.id));
                if (stories.isEmpty()) {
                    it.remove();
                }
            }
        }
        // Also redraws for removeStoryById, which ends by calling this method.
        notifyDataSetChanged();
    }

    /** Drops the row of activity id, and its story from the top-stories row. */
    public void removeStoryById(Long id) {
        // Header and top-stories rows are skipped before their id is compared; the story inside
        // the top-stories row is handled by removeStory.
        items.removeIf(item -> item.object_type != ActivityObjectType.topStories && item.object_type != ActivityObjectType.header
                && ((ActivityItem) item).id == id);
        removeStory(id);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 1 for an activity (a wine or a story), 0 for the header, pinned and grouped rows. */
    @Override
    public int getItemViewType(int position) {
        ActivityObjectType type = getItem(position).object_type;
        // For example, user_vintage and story give 1, while header, registerNow and grouped give
        // 0.
        return type == ActivityObjectType.user_vintage || type == ActivityObjectType.story ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == 1 ? new ActivityViewHolder(inflater.inflate(R.layout.item_activity, parent, false))
                : new RowHolder(inflater.inflate(R.layout.item_activity_feed, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActivityItem item = getItem(position);
        // Holders are recycled, so an old listener is cleared first; rows that match no branch
        // below, such as onboarding or an activity with subject_id 0, stay without a click.
        holder.itemView.setOnClickListener(null);
        if (holder instanceof ActivityViewHolder) {
            bindActivity((ActivityViewHolder) holder, item);
        } else {
            ((RowHolder) holder).text.setText(textOf(item));
        }
        // Row kinds are checked before subject_id, so a pinned or grouped row never opens a
        // profile.
        if (item.object_type == ActivityObjectType.grouped || item.object_type == ActivityObjectType.topStories) {
            holder.itemView.setOnClickListener(v -> listener.onItemAction(item));
        } else if (item.object_type == ActivityObjectType.header) {
            holder.itemView.setOnClickListener(v -> listener.onCreateStory());
        } else if (item.object_type == ActivityObjectType.registerNow) {
            holder.itemView.setOnClickListener(v -> activity.startActivity(new Intent(activity, SignInActivity.class)));
        } else if (item.object_type == ActivityObjectType.suggestedUsers) {
            // The user ids are collected when the tap happens, from the row's current list.
            holder.itemView.setOnClickListener(v -> activity.startActivity(UserListActivity.of(activity,
                    ((List<User>) item.getObject()).stream().mapToLong(User::getId).toArray())));
        } else if (item.subject_id != 0) {
            // The activity must be a FragmentActivity, or this cast fails on the tap.
            holder.itemView.setOnClickListener(v -> ProfileNavigatorHolder.open((FragmentActivity) activity, item.subject_id, null));
        }
    }

    /**
     * An activity: the wine's image, the subject's user type (featured, else Premium), the message with the
     * review's rating and the wine's stored price (where there is one), and when it happened.
     */
    void bindActivity(ActivityViewHolder holder, ActivityItem item) {
        // Null when the user is not stored locally; then no badge shows and textOf uses an empty
        // alias.
        User subject = DatabaseHelper.getUserDao().load(item.subject_id);
        // Only a UserVintageBackend object gives a rating, a price and an image; story rows get
        // none of these.
        UserVintageBackend uv = item.getObject() instanceof UserVintageBackend ? (UserVintageBackend) item.getObject() : null;
        String message = textOf(item);
        if (uv != null && uv.review != null && uv.review.getRating() != null) {
            // Each addition wraps the previous message in a format string, so the price comes
            // after the rating.
            message = activity.getString(R.string.feed_activity_rating, message, uv.review.getRating());
        }
        // Looks the price up by the vintage's id; with no object or no vintage there is no price.
        PriceAvailability price = uv == null || uv.vintage == null ? null : DatabaseHelper.getPriceAvailabilityDao().load(uv.vintage.getId());
        // Price text is added only when the amount is positive; a null currency code passes a null
        // Currency to the formatter.
        if (ActivityStore.getPriceAmount(price) > 0) {
            message = activity.getString(R.string.feed_activity_price, message, TextUtils.avgPriceFormatter(ActivityStore.getPriceAmount(price),
                    price.getCurrency() == null ? null : Currency.getInstance(price.getCurrency()), MainApplication.locale));
        }
        holder.messageView.setText(message);
        holder.createdView.setText(TextUtils.getLogManagerReviewsDaysPassed(activity, item.occurred_at));
        // When a user is both featured and Premium, the featured badge is shown.
        boolean featured = subject != null && Boolean.TRUE.equals(subject.getIs_featured());
        // Premium counts only when premium is enabled in the app and the subscription is Premium
        // or Premium_Trial.
        boolean premium = subject != null && MainApplication.isPremiumEnabled() && subject.getPremiumSubscription() != null
                && EnumSet.of(SubscriptionName.Premium, SubscriptionName.Premium_Trial).contains(subject.getPremiumSubscription().getName());
        holder.userTypeView.setVisibility(featured || premium ? View.VISIBLE : View.GONE);
        holder.userTypeView.setImageResource(featured ? R.drawable.badge_big_featured : R.drawable.badge_big_premium);
        // With no vintage the URI is null, and Picasso leaves the placeholder in place.
        Picasso.get().load(uv == null ? null : VintageHelper.getBackendImageUri(uv.vintage)).placeholder(R.drawable.thumbnail_placeholder).into(holder.imageView);
    }

    String textOf(ActivityItem item) {
        // A row without a type shows empty text.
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
                // The count of stories, so 3 stories format as 3.
                return activity.getString(R.string.feed_top_stories, ((List<?>) item.getObject()).size());
            case suggestedUsers:
                // Aliases are joined with ", ", so two users show as "Ann, Bo".
                return activity.getString(R.string.feed_suggested_users, ((List<User>) item.getObject()).stream()
                        .map(User::getAlias).collect(java.util.stream.Collectors.joining(", ")));
            case grouped:
                return activity.getString(R.string.feed_grouped, ((GroupedActivities) item.getObject()).activityItems.size());
            default:
                // Covers user_vintage, story and any other type that has no case above.
                User subject = DatabaseHelper.getUserDao().load(item.subject_id);
                Object object = item.getObject();
                String wine = object instanceof UserVintageBackend && ((UserVintageBackend) object).vintage != null
                        ? ((UserVintageBackend) object).vintage.getName() : "";
                if (item.object_type == ActivityObjectType.story && item.object != null) {
                    // A story shows its stored text (saved at once when edited), else the backend's.
                    JsonObject story = item.object.getAsJsonObject();
                    // The story JSON must carry an "id", which is used to look up the locally
                    // stored copy.
                    Story stored = DatabaseHelper.getStoryDao().load(story.get("id").getAsLong());
                    wine = stored != null && stored.getText() != null ? stored.getText()
                            : story.has("text") ? story.get("text").getAsString() : "";
                }
                // The format string gets the alias, the verb, and either the wine's name or the
                // story text.
                return activity.getString(R.string.feed_activity, subject == null ? "" : subject.getAlias(), item.verb, wine);
        }
    }

    /** A feed row: one text. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        /**
         * Found by the id text inside item_activity_feed.
         */
        public final TextView text;

        public RowHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }
}
