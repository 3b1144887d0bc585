package app.jobs.events;

import com.android.vivino.jsonModels.TopStory;

import java.util.List;

/**
 * Posted with the friends' top stories that were fetched for the feed.
 */
public class TopStoriesEvent {

    public final List<TopStory> topStories;

    public TopStoriesEvent(List<TopStory> topStories) {
        this.topStories = topStories;
    }
}
