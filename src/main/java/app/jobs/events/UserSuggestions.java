package app.jobs.events;

import com.android.soltator.databasemanager.vivinomodels.User;

import java.util.List;

/** Posted by FetchSocialSuggestionsJob: friends the user does not follow yet (three or more). */
public class UserSuggestions {

    public final List<User> users;

    public UserSuggestions(List<User> users) {
        this.users = users;
    }
}
