/*
 * Shows the friends activity feed in a paginated list. Cached FEED rows from the local database
 * fill it first. loadActivities then fetches pages from the API, passing the id of the last loaded
 * activity, and ActivityPrefetchTask stores each page, links it to the FEED view and appends it.
 * One LoadGate, shared by pull-to-refresh, load-more, visibility changes and bus events, admits
 * one fetch at a time, and both fetch callbacks release it. Pinned rows sit after the header at
 * index 0, and EventBus events add, remove or rebuild rows while the fragment is started.
 */
package app.feed.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.vivino.MainApplication;
import com.android.soltator.databasemanager.othermodels.ActivityObjectType;
import com.android.soltator.databasemanager.vivinomodels.Activity;
import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.soltator.databasemanager.vivinomodels.ViewToActivity;
import com.android.soltator.databasemanager.vivinomodels.ViewToActivityDao;
import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.ActivityItemBase;
import com.android.vivino.jsonModels.GroupedActivities;
import com.android.vivino.jsonModels.TopStory;
import com.android.vivino.restmanager.vivinomodels.UserVintageBackend;
import com.android.vivino.views.VivinoSwipeRefreshLayout;
import com.soltator.activityfeed.R;
import com.soltator.android.CoreApplication;
import com.soltator.android.views.PaginatedRecyclerView;

import app.api.ApiProvider;
import app.db.DatabaseHelper;
import app.jobs.FriendsTopStoriesEvent;
import app.jobs.UpdateStoryJob;
import app.jobs.events.ActivitySuggestion;
import app.jobs.events.UserSuggestions;
import app.jobs.events.ActivityAddedEvent;
import app.jobs.events.ActivityRemovedEvent;
import app.jobs.events.FeedRefreshEvent;
import app.jobs.events.TopStoriesEvent;
import app.jobs.events.TopStoryInsertedEvent;
import app.jobs.events.UserStatsUpdatedEvent;
import app.location.ActivityRepository;
import app.location.ActivityStore;
import app.location.LoadGate;
import app.location.TopStoryMapper;
import app.activityfeed.adapter.ActivityFeedAdapter;
import app.activityfeed.adapter.ActivityItemListener;
import app.feature.activityfeed.util.ActivityItemConverter;
import app.analytics.MarketEvent.AnalyticsEvent;
import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feed of friend activities. Adapter position 0 is always the header row. Pinned rows (top stories,
 * onboarding or register-now, friend suggestions) may follow it, and activity rows follow them. resetHeaderItems
 * and the event handlers all rely on this layout.
 */
public class ActivityFeedFragment extends Fragment implements ActivityItemListener
{
    public static final String TAG = ActivityFeedFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult checks to recognise the story picture coming back from
     * StoryCreationActivity.
     */
    public static final int REQUEST_STORY = 7;
    public PaginatedRecyclerView recyclerView;
    public VivinoSwipeRefreshLayout refreshLayout;
    public View newPostsView;

    /**
     * Id of the last activity loaded so far. Load-more passes it as the paging cursor, and 0 asks
     * for the first page, which also resets the list in loadActivities.
     */
    public long lastActivityId = 0;
    /**
     * Every path that calls loadActivities first needs tryStart to succeed, and both fetch
     * callbacks call finish, so a refresh, load-more or event that arrives mid-fetch is dropped
     * rather than queued.
     */
    public LoadGate loadGate = new LoadGate();

    public ActivityFeedAdapter adapter;
    /**
     * Used both as the page size sent to the API and as the number of cached FEED rows read in
     * onCreateView.
     */
    public int pageSize = 25;
    /**
     * Latest value passed to setUserVisibleHint. onCreateView starts the first fetch only when it
     * is true.
     */
    public boolean userVisible;
    /**
     * Last visible position reported to analytics. A report is sent only once scrolling passes
     * more than 5 rows beyond it: starting from 0 the first report comes at 6, and the next at 12
     * or later.
     */
    public int lastReportedPosition = 0;

    /**
     * Records visibility. If the page becomes visible after its view exists and the list sits at
     * the very top, the first page is fetched (unless a fetch is running). Otherwise the rows are
     * only redrawn.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        userVisible = isVisibleToUser;

        //Reload when the view becomes visible while scrolled to the top
        if(isVisibleToUser && adapter != null && recyclerView != null )
        {
            if(recyclerView.computeVerticalScrollOffset() == 0)
            {
                if(loadGate.tryStart())
                    loadActivities(0);
            }
            else
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new ActivityFeedAdapter(this, getActivity());
        ActivityItem headerItem = new ActivityItem();
        headerItem.object_type = ActivityObjectType.header;
        headerItem.id = Integer.MAX_VALUE;
        adapter.addItem(headerItem);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Builds the view each time it is created, but reuses the adapter and rows from onCreate.
        // The pinned-row checks below therefore look for existing rows before adding.
        View view = inflater.inflate(R.layout.fragment_home_feed, container, false);

        recyclerView = view.findViewById(R.id.feed);
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        newPostsView = view.findViewById(R.id.new_posts);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // Load-more asks for the page after lastActivityId. If a fetch is already running, the
        // request is skipped, not queued.
        recyclerView.setLoadMoreListener(() ->
        {
            //Prevent double fetch of items
            if(!loadGate.tryStart())
                return;

            loadActivities(lastActivityId);
        });

        // Tapping the new-posts banner hides it and scrolls back to the header.
        newPostsView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                newPostsView.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                // Checks run only once scrolling stops, so one fling yields at most one analytics
                // report.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    final int index = lm.findLastVisibleItemPosition();

                    // Once the header or the row right after it is on screen, the banner has
                    // nothing left to point to, so it is hidden.
                    if(lm.findFirstVisibleItemPosition() <= 1)
                        newPostsView.setVisibility(View.GONE);

                    if(index > lastReportedPosition + 5)
                    {
                        lastReportedPosition = index;
                        CoreApplication.instance.onTaskEvent(AnalyticsEvent.FRIENDS_FEED_SCROLLED, "Activities scrolled", lastReportedPosition);
                    }
                }
            }
        });

        // Pull-to-refresh trims the list to the header and pinned rows, asks for top stories and
        // fetches page 0. When a fetch is already running it returns at once, and that fetch's
        // callback stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if(!loadGate.tryStart())
                {
                    return;
                }

                resetHeaderItems();
                refreshTopStories();
                loadActivities(0);
            }
        });

        // With the profile_modified preference set, a user with zero followings gets one
        // onboarding row, and hasOnboarding prevents duplicates. Without the preference, a
        // register-now row is added unless one exists. Nothing is added when the profile was
        // modified but the user follows someone or has no statistics.
        if(MainApplication.getPreferences().getBoolean("profile_modified", false))
        {
            if(MainApplication.getCurrentUser() != null && MainApplication.getCurrentUser().getUserStatistics() != null && MainApplication.getCurrentUser().getUserStatistics().getFollowings_count() == 0 && !adapter.hasOnboarding())
            {
                final ActivityItem onboardingItem = new ActivityItem();
                onboardingItem.object_type = ActivityObjectType.onboarding;
                adapter.addItem(onboardingItem);
            }
        }
        else if (adapter.getAllItems().stream().noneMatch(row -> ActivityObjectType.registerNow.equals(row.object_type)))
        {
            final ActivityItem registerNowItem = new ActivityItem();
            registerNowItem.object_type = ActivityObjectType.registerNow;
            adapter.addItem(registerNowItem);
        }

        // Selects up to 50 activities linked to the FEED view through the ViewToActivity join
        // table.
        QueryBuilder<Activity> activityQueryBuilder = DatabaseHelper.getActivityDao().queryBuilder();
        activityQueryBuilder.
            join(ViewToActivity.class, ViewToActivityDao.Properties.ActivityId).
            where(ViewToActivityDao.Properties.View.eq(ViewToActivity.ViewType.FEED.number()));
        activityQueryBuilder.limit(50);

        List<ActivityItem> activityItems = ActivityRepository.toActivityItems(activityQueryBuilder.list());

        if (!activityItems.isEmpty())
        {
            // Starts the paging cursor at the oldest cached row; it is moved below to the oldest
            // row that stays shown.
            lastActivityId = activityItems.get(activityItems.size() - 1).id;
        }

        // These cached rows are appended, but the resetHeaderItems call below keeps only the
        // header and pinned rows. The rows that remain come from the pageSize query that follows.
        List<ActivityItem> feedItems = ActivityItemConverter.convert(activityItems);
        adapter.addAllItems(feedItems);

        // Reads up to pageSize cached FEED activities. The last of them becomes the cursor, so
        // load-more continues from the rows that stay shown.
        List<Activity> topActivities = ActivityRepository.getActivities(ViewToActivity.ViewType.FEED, pageSize);
        List<ActivityItem> topActivityItems = ActivityRepository.toActivityItems(topActivities);
        if (!topActivityItems.isEmpty())
            lastActivityId = topActivityItems.get(topActivityItems.size() - 1).id;
        List<ActivityItem> topFeedItems = ActivityItemConverter.convert(topActivityItems);
        resetHeaderItems();
        adapter.addAllItems(topFeedItems);
        adapter.notifyItemRangeInserted(adapter.getItemCount(), topFeedItems.size());

        // With the remote flag at 1, observes friends_top_stories. When it reports true, top
        // stories are built from cached FEED activities, and one top-stories row goes right after
        // the header if the list has none yet.
        if(RemoteConfigManager.getInstance().getLong(RemoteFlag.friends_top_stories) == 1L)
        {
            RemoteConfigManager.getInstance().observeFlag("friends_top_stories", (value) ->
            {
                if (value.equals(true))
                {
                    long activitiesPerPage = RemoteConfigManager.getInstance().getLong(RemoteFlag.activity_api_page_size);
                    // Number of cached activities scanned for stories. It is the page size times
                    // the number of pages that carry top stories: with 20 per page and 2 pages, 40
                    // activities are read. The product is cast to int for the query.
                    long activitiesWithTopStories = RemoteConfigManager.getInstance().getLong(RemoteFlag.activity_api_pages_with_top_stories) * activitiesPerPage;

                    List<Activity> storyActivities = ActivityRepository.getActivities(ViewToActivity.ViewType.FEED, (int) activitiesWithTopStories);
                    List<TopStory> stories = new TopStoryMapper().toTopStories(ActivityRepository.toActivityItems(storyActivities));

                    if (!stories.isEmpty() && adapter.getAllItems().stream().noneMatch(row -> ActivityObjectType.topStories.equals(row.object_type)))
                    {
                        final ActivityItem topStoriesItem = new ActivityItem();
                        // Same id that onEventThread(TopStoriesEvent) gives this row.
                        topStoriesItem.id = Integer.MAX_VALUE - 1;
                        topStoriesItem.object_type = ActivityObjectType.topStories;
                        topStoriesItem.setObject(stories);
                        adapter.insertItem(1, topStoriesItem);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // Offline, the cached rows stay and no spinner is shown. Online, the spinner turns on, but
        // the fetch starts here only when the page is already visible; otherwise it is left to
        // setUserVisibleHint.
        if (NetworkUtils.isConnected())
        {
            refreshLayout.setInRefreshState(true);
            String message = "isVisibleToUser: " + userVisible;

            if(userVisible && loadGate.tryStart())
                loadActivities(0);
        }

        return view;
    }

    /**
     * Rebuilds the adapter keeping only the header and the pinned rows (top stories, onboarding or
     * register-now, friend suggestions). This requires the header from onCreate to be at index 0.
     * The stored FEED links stay until a fresh first page replaces them (loadActivities).
     */
    public final void resetHeaderItems()
    {
        // Read before clearAll, so the same header object is put back at index 0.
        final ActivityItem header = adapter.getItem(0);
        List<ActivityItemBase> pinned = new ArrayList<>();
        for (ActivityItemBase row : adapter.getAllItems())
        {
            // Ordinary activities are dropped with the rest.
            if (ActivityObjectType.topStories.equals(row.object_type) || ActivityObjectType.onboarding.equals(row.object_type) || ActivityObjectType.registerNow.equals(row.object_type) || ActivityObjectType.suggestedUsers.equals(row.object_type))
                pinned.add(row);
        }
        adapter.clearAll();
        adapter.addItem(header);
        // Pinned rows go straight into the backing list after the header, keeping their relative
        // order. The single notifyDataSetChanged then covers both the clear and the refill.
        adapter.getAllItems().addAll(pinned);
        adapter.notifyDataSetChanged();
    }

    /**
     * Queues a FriendsTopStoriesEvent job in the background, but only when the flag is 1 and its
     * observed value is true. The list itself is not changed here.
     */
    public final void refreshTopStories()
    {
        if(RemoteConfigManager.getInstance().getLong(RemoteFlag.friends_top_stories) == 1L)
        {
            RemoteConfigManager.getInstance().observeFlag("friends_top_stories", (value) ->
            {
                if (value.equals(true))
                {
                    MainApplication.jobManager.addJobInBackground(new FriendsTopStoriesEvent());
                }
            });
        }
    }

    /**
     * Waits 200 ms before the smooth scroll. It does nothing while no view exists.
     */
    public void scrollToTop()
    {
        if(recyclerView != null)
        {
            recyclerView.postDelayed(() -> recyclerView.smoothScrollToPosition(0), 200);
        }
    }

    /**
     * Removes the onboarding row once the current user follows someone. The removal is posted to
     * the RecyclerView, so it runs on the main thread's queue rather than during the caller's
     * work.
     */
    public final void refreshOnboardingItems()
    {
        if (adapter.hasOnboarding() && MainApplication.getCurrentUser() != null && MainApplication.getCurrentUser().getUserStatistics() != null)
        {
            if(MainApplication.getCurrentUser().getUserStatistics().getFollowings_count() != 0)
            {
                recyclerView.post(()->
                {
                    adapter.removeOnboarding();
                    adapter.notifyDataSetChanged();

                });
            }
        }
    }

    /**
     * Fetches pageSize activities after id, where 0 means the first page. A successful non-empty
     * page moves the cursor to its last row. For page 0, the stored FEED links are first deleted
     * and the list is trimmed to the header and pinned rows; ActivityPrefetchTask then stores and
     * appends the page. Every outcome stops the spinner.
     */
    public final void loadActivities(long id)
    {
        String message = "loadData: " + id;

        ApiProvider.getInstance().getApi().getActivities(id, pageSize).enqueue(new Callback<List<ActivityItem>>()
        {
            // Retrofit on Android delivers these callbacks on the main thread, so views and the
            // adapter can be touched directly.
            @Override
            public void onResponse(Call<List<ActivityItem>> call, Response<List<ActivityItem>> response)
            {
                // Released before any other step, so the early return for an empty page also frees
                // the gate.
                loadGate.finish();

                if (response.isSuccessful())
                {
                    List<ActivityItem> items = response.body();

                    // An empty page marks the list's last page and ends this load without touching
                    // the cursor or the rows.
                    if (items.size() == 0)
                    {
                        recyclerView.setLastPage();
                        refreshLayout.setInRefreshState(false);
                        return;
                    }

                    if(!items.isEmpty())
                    {
                        lastActivityId = items.get(items.size() - 1).id;
                    }

                    // Wipe view if it is first load
                    if (id == 0)
                    {
                        // The fresh first page replaces the stored FEED links.
                        QueryBuilder<ViewToActivity> viewToActivityQueryBuilder = DatabaseHelper.getViewToActivityDao().queryBuilder();
                        viewToActivityQueryBuilder.where(ViewToActivityDao.Properties.View.eq(ViewToActivity.ViewType.FEED.number()));
                        // Deletes the FEED links in SQL without detaching already loaded entities.
                        // saveViewActivities in ActivityPrefetchTask writes the new links.
                        viewToActivityQueryBuilder.buildDelete().executeDeleteWithoutDetachingEntities();
                        resetHeaderItems();
                        adapter.notifyDataSetChanged();
                    }

                    // Saving and linking run on a background thread. The rows are appended in
                    // onPostExecute, after the reset above has already emptied the list.
                    new ActivityPrefetchTask(adapter).execute(items);

                }

                refreshLayout.setInRefreshState(false);
            }

            @Override
            public void onFailure(Call<List<ActivityItem>> call, Throwable t)
            {
                loadGate.finish();
                Log.e(TAG, "getActivities onFailure: " + t);
                refreshLayout.setInRefreshState(false);
            }
        });
    }

    /**
     * Stops the spinner when the fragment is left. A fetch that is still running keeps the gate
     * until its callback runs.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        if(refreshLayout != null)
            refreshLayout.setInRefreshState(false);
    }

    /**
     * Rechecks the onboarding row against the current followings count and redraws every row.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        refreshOnboardingItems();
        adapter.notifyDataSetChanged();

    }

    /**
     * EventBus throws if the same subscriber is registered twice, hence the check. Sticky events
     * posted while the fragment was stopped are delivered on registering.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Once unregistered, non-sticky events such as FeedRefreshEvent and TopStoriesEvent are missed
     * until onStart.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityAddedEvent event)
    {
        // Removing the sticky event stops it from being delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);

        if(event.ids != null)
        {
            for(Long storyId : event.ids)
            {
                // Each listed story row is removed through removeStory before the reload.
                adapter.removeStory(storyId);
            }
            // The new or edited story comes with the fresh first page.
            if (!event.ids.isEmpty() && loadGate.tryStart())
                loadActivities(0);
        }
    }

    /**
     * Friends not followed yet: one pinned row under the header; a tap lists them. Sticky, as the
     * first start's suggestions may come before the feed subscribed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(UserSuggestions event)
    {
        EventBus.getDefault().removeStickyEvent(event);
        showSuggestedUsers(event.users);
    }

    /**
     * A friend whose latest wines were stored: the same row, for that friend, unless the row
     * already lists friends.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ActivitySuggestion event)
    {
        // Adds a row for this one friend only when no suggestions row exists, so a list shown by
        // UserSuggestions is not replaced.
        EventBus.getDefault().removeStickyEvent(event);
        if (adapter.getAllItems().stream().noneMatch(row -> ActivityObjectType.suggestedUsers.equals(row.object_type)))
            showSuggestedUsers(Collections.singletonList(event.user));
    }

    /**
     * Keeps at most one suggestions row. Any existing one is removed from the backing list, and
     * the new one, with id MAX_VALUE - 2, goes right after the header, ahead of the other pinned
     * rows.
     */
    public final void showSuggestedUsers(List<User> users)
    {
        adapter.getAllItems().removeIf(row -> ActivityObjectType.suggestedUsers.equals(row.object_type));
        ActivityItem suggestions = new ActivityItem();
        suggestions.id = Integer.MAX_VALUE - 2;
        suggestions.object_type = ActivityObjectType.suggestedUsers;
        suggestions.setObject(users);
        adapter.insertItem(1, suggestions);
        adapter.notifyDataSetChanged();
    }

    /** Opens the story picture screen; its picture comes back to onActivityResult. */
    @Override
    public void onCreateStory()
    {
        startActivityForResult(new Intent(getActivity(), StoryCreationActivity.class), REQUEST_STORY);
    }

    /**
     * With the picture taken or picked, asks for the story's text, then posts the picture as the
     * user's story and gives it the text (UpdateStoryJob), which the feed then shows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, cancelled captures and a missing result intent.
        if (requestCode != REQUEST_STORY || resultCode != android.app.Activity.RESULT_OK || data == null)
            return;
        File picture = new File(data.getStringExtra(StoryCreationActivity.EXTRA_IMAGE_PATH));
        EditText text = new EditText(getActivity());
        text.setHint(R.string.story_text_hint);
        // The upload starts only when the positive button is pressed. The picture is sent as a
        // multipart part named image with JPEG type. On success, the returned id and the text
        // typed in the dialog go to UpdateStoryJob; a failure is only logged.
        new AlertDialog.Builder(getActivity()).setView(text).setPositiveButton(R.string.story_post, (dialog, which) ->
            ApiProvider.getApi().createStory(MultipartBody.Part.createFormData("image", picture.getName(),
                    RequestBody.create(MediaType.parse("image/jpeg"), picture))).enqueue(new Callback<JsonObject>()
            {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
                {
                    if (response.isSuccessful())
                        MainApplication.jobManager.addJobInBackground(new UpdateStoryJob(response.body().get("id").getAsLong(), text.getText().toString()));
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t)
                {
                    Log.e(TAG, "createStory onFailure: " + t);
                }
            })).show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityRemovedEvent event)
    {
        // Unlike ActivityAddedEvent, rows are removed through removeStoryById and no reload
        // follows.
        EventBus.getDefault().removeStickyEvent(event);

        if(event.ids != null)
        {
            for(Long storyId : event.ids)
            {
                adapter.removeStoryById(storyId);
            }
        }
    }

    /**
     * Non-sticky, so it arrives only while the fragment is started. It runs the same steps as
     * pull-to-refresh, but switches the spinner on itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThread(FeedRefreshEvent event)
    {
        //Prevent double fetch of items
        if(!loadGate.tryStart())
            return;

        // Load fresh data
        refreshLayout.setInRefreshState(true);
        resetHeaderItems();
        refreshTopStories();
        loadActivities(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserStatsUpdatedEvent event)
    {
        // A change in the statistics may bring followings above zero, which drops the onboarding
        // row.
        refreshOnboardingItems();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventThread(TopStoriesEvent event)
    {
        // Only one top-stories row is kept. A second event is ignored while the list already
        // holds one.
        if(adapter.getItemCount() > 1)
        {
            // Skipped when the header is the only row, since no top-stories row can exist then.
            if (adapter.getAllItems().stream().anyMatch(row -> ActivityObjectType.topStories.equals(row.object_type)))
            {
                return;
            }
        }
        final ActivityItem topStories = new ActivityItem();
        topStories.id = Integer.MAX_VALUE - 1;
        topStories.object_type = ActivityObjectType.topStories;
        topStories.setObject(event.topStories);

        // The row goes right after the header, above any other pinned rows. When the list is
        // scrolled more than 500 down, the banner below offers a way back up.
        adapter.insertItem(1,topStories);
        adapter.notifyDataSetChanged();

        if (recyclerView.computeVerticalScrollOffset() > 500)
        {
            newPostsView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TopStoryInsertedEvent event)
    {
        EventBus.getDefault().removeStickyEvent(event);

        // Checks only index 1: with header, top stories, onboarding, the new row goes to 2,
        // between the two pinned rows. When a suggestions row is at 1, the new row goes above it.
        int position = 1;

        ActivityItemBase existingItem = adapter.getItem(1);
        if(existingItem != null && (ActivityObjectType.topStories.equals(existingItem.object_type) || ActivityObjectType.onboarding.equals(existingItem.object_type) || ActivityObjectType.registerNow.equals(existingItem.object_type)))
        {
            position = 2;
        }

        adapter.insertItem(position,event.item);
        adapter.notifyItemInserted(position);
    }

    @Override
    public void onItemAction(ActivityItem item)
    {
        String message = "Expand activity group: " + item;

        // A top stories row is replaced by its stories the same way.
        // Replaces a grouped row with its members at the same position. For example, a group at 4
        // with 3 members puts them at 4–6 and shifts later rows by 2. A copy is built so the
        // adapter receives a new list.
        List<ActivityItemBase> existingData = adapter.getAllItems();
        int pos = existingData.indexOf(item);

        List<ActivityItemBase> newData = new ArrayList<>(existingData);
        newData.remove(item);
        newData.addAll(pos, ActivityObjectType.topStories.equals(item.object_type)
                ? ((List<TopStory>) item.getObject()).stream().map(story -> story.activity).collect(Collectors.toList())
                : ((GroupedActivities) item.getObject()).activityItems);

        adapter.setItems(newData);
        // Scrolls to where the first expanded member now sits.
        recyclerView.scrollToPosition(pos);
    }

    /**
     * Static, so it holds only the adapter and not the fragment. doInBackground stores the page
     * and its FEED links off the main thread and converts it to rows; onPostExecute appends those
     * rows on the main thread and asks for vintage prices.
     */
    public static class ActivityPrefetchTask extends AsyncTask
    {
        public ActivityFeedAdapter adapter;

        public ActivityPrefetchTask(ActivityFeedAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public Object doInBackground(Object[] serverData)
        {
            // execute(items) in loadActivities passes the page as the only argument.
            List<ActivityItem> items = (List<ActivityItem>) serverData[0];

            ActivityRepository.saveActivities(items);

            // Load the related entities of each item
            for (ActivityItem ai : items)
            {
                // Loads each item's subject user, context and statistics by key through the DAO
                // session. The returned objects are not kept here.
                DatabaseHelper.getUserDao().load(ai.subject_id);
                DatabaseHelper.getUserContextDao().load(ai.id);
                DatabaseHelper.getActivityStatisticsDao().load(ai.id);

                if (ai.context != null)
                {
                    // Zero level and style ids are skipped.
                    if(ai.context.parameters.level_id != 0)
                        DatabaseHelper.getWineStyleLevelDao().load(ai.context.parameters.level_id);

                    if(ai.context.parameters.style_id != 0)
                        DatabaseHelper.getWineStyleDao().load(ai.context.parameters.style_id);
                }
            }

            // The FEED links are written after the activities they point to have been saved.
            ActivityRepository.saveViewActivities(items, ViewToActivity.ViewType.FEED);

            final List<ActivityItem> feedItems = ActivityItemConverter.convert(items);
            return feedItems;
        }

        @Override
        public void onPostExecute(Object result)
        {
            List<ActivityItem> feedItems = (List<ActivityItem>) result;

            // Count is read before the add (the first added row) and reused when prices return.
            int itemCount = adapter.getItemCount();
            adapter.addAllItems(feedItems);
            adapter.notifyItemRangeInserted(itemCount, feedItems.size());

            // May stay empty when the page has no user_vintage rows; the price request is made
            // either way.
            List<Long> vintageIds = new ArrayList<>(feedItems.size());

            for (ActivityItem item : feedItems)
            {
                if (ActivityObjectType.user_vintage.equals(item.object_type))
                {
                    UserVintageBackend uv = (UserVintageBackend) item.getObject();
                    // Only user_vintage rows contribute an id, taken from the vintage inside the
                    // row's UserVintageBackend object.
                    vintageIds.add(uv.vintage.getId());
                }
            }

            // Request prices for the vintages, then refresh the added rows
            ActivityStore.loadPriceAvailability(vintageIds, response -> adapter.notifyItemRangeChanged(itemCount, feedItems.size()));
        }
    }
}
