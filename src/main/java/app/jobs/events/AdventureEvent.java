package app.jobs.events;

import com.android.soltator.databasemanager.vivinomodels.UserWineStyle;

import java.util.List;

/**
 * Posted with the wine styles of a user whose profile was loaded, for the profile's modules.
 */
public class AdventureEvent {

    public final List<UserWineStyle> styles;
    public final long userId;

    public AdventureEvent(List<UserWineStyle> styles, long userId) {
        this.styles = styles;
        this.userId = userId;
    }
}
