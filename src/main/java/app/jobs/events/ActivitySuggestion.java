package app.jobs.events;

import com.android.soltator.databasemanager.vivinomodels.User;
import com.android.vivino.restmanager.jsonModels.LastActivity;

import java.util.List;

/**
 * Posted by FetchSocialSuggestionsJob: a friend not yet followed, the vintages of the friend's
 * latest wines (stored locally) and when the friend was last active.
 */
public class ActivitySuggestion {

    public final User user;
    public final List<Long> vintageIds;
    public final LastActivity lastActivity;

    public ActivitySuggestion(User user, List<Long> vintageIds, LastActivity lastActivity) {
        this.user = user;
        this.vintageIds = vintageIds;
        this.lastActivity = lastActivity;
    }
}
