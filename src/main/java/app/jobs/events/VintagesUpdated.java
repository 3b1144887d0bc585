package app.jobs.events;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;

import java.util.List;

/**
 * Posted when user vintages were changed on the backend and stored again.
 */
public class VintagesUpdated {

    public final List<UserVintage> userVintages;

    public VintagesUpdated(List<UserVintage> userVintages) {
        this.userVintages = userVintages;
    }
}
