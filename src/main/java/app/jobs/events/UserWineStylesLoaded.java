package app.jobs.events;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;

import java.util.List;

/**
 * Posted with a user's wine styles, highest ratings count first, after they were stored.
 */
public class UserWineStylesLoaded {

    public final List<UserWineStyle> styles;
    public final long userId;

    public UserWineStylesLoaded(List<UserWineStyle> styles, long userId) {
        this.styles = styles;
        this.userId = userId;
    }
}
