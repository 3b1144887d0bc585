package app.jobs;

import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.TopStory;

import java.util.List;

import app.config.RemoteConfigManager;
import app.config.RemoteFlag;
import app.jobs.events.TopStoriesEvent;
import app.location.TopStoryMapper;
import retrofit2.Response;

/**
 * Fetches the first pages of the friends' feed (remote flags activity_api_pages_with_top_stories
 * × activity_api_page_size activities) and posts their top stories as a TopStoriesEvent, when
 * there are any.
 */
public class FriendsTopStoriesEvent extends SoltatorJob {

    public FriendsTopStoriesEvent() {
        super(1, "top_stories");
    }

    @Override
    public void onRun() throws Throwable {
        long count = RemoteConfigManager.getInstance().getLong(RemoteFlag.activity_api_pages_with_top_stories)
                * RemoteConfigManager.getInstance().getLong(RemoteFlag.activity_api_page_size);
        Response<List<ActivityItem>> response = getGoRestApi().getActivities(0, (int) count).execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new Throwable("Try again");
        }
        List<TopStory> stories = new TopStoryMapper().toTopStories(response.body());
        if (!stories.isEmpty()) {
            postEvent(new TopStoriesEvent(stories));
        }
    }
}
