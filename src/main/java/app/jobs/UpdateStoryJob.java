/*
 * Updates a story's text. The constructor writes the text to the local story row at once and
 * appends the story id to the sticky ActivityAddedEvent. onRun sends the text to the backend and
 * throws on any unsuccessful or empty response, so the run fails.
 */
package app.jobs;

import android.util.Log;

import com.android.soltator.databasemanager.vivinomodels.Story;

import app.db.DatabaseHelper;
import app.jobs.events.ActivityAddedEvent;

import java.util.ArrayList;
import retrofit2.Response;
import org.greenrobot.eventbus.EventBus;

public class UpdateStoryJob extends BaseSyncJob {

    public static final String TAG = UpdateStoryJob.class.getSimpleName();

    public final Long storyId;
    public final String text;

    public UpdateStoryJob(Long storyId, String text) {
        super(QUEUE_2, 2);

        this.storyId = storyId;
        this.text = text;

        Story story = DatabaseHelper.getStoryDao().load(storyId);
        // A story new on this device (just posted) gets its row here.
        if (story == null) {
            story = new Story();
            story.setId(storyId);
        }

        story.setText(text);

        // insertOrReplace covers both a loaded story and a newly created one.
        DatabaseHelper.getStoryDao().insertOrReplace(story);

        // The sticky event accumulates ids: the existing instance is mutated and reposted, so a
        // sticky event holding [5] becomes [5, 8] after story 8.
        ActivityAddedEvent event = EventBus.getDefault().getStickyEvent(ActivityAddedEvent.class);

        if(event == null) {
            event = new ActivityAddedEvent(new ArrayList<Long>());
        }

        event.ids.add(storyId);

        EventBus.getDefault().postSticky(event);
    }

    @Override public void onCancel(int cancelReason, Throwable throwable) {
        Log.e(TAG, "cancelled");
    }

    @Override public void onRun() throws Throwable {

        Response response = getGoRestApi().updateStory(storyId, text).execute();

        if(response.isSuccessful() && response.body() != null) {
            
        } else {
            throw new Throwable("Try again");
        }
    }

}
