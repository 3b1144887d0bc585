package app.location;

import com.android.vivino.jsonModels.ActivityItem;
import com.android.vivino.jsonModels.TopStory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the top stories of a feed: the first (newest) activity of each friend, in feed order.
 */
public class TopStoryMapper {

    public List<TopStory> toTopStories(List<ActivityItem> items) {
        List<TopStory> stories = new ArrayList<>();
        Set<Long> subjects = new HashSet<>();
        for (ActivityItem item : items) {
            if (subjects.add(item.subject_id)) {
                TopStory story = new TopStory();
                story.activity = item;
                stories.add(story);
            }
        }
        return stories;
    }
}
