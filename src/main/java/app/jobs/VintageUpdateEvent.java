package app.jobs;

import com.android.soltator.databasemanager.vivinomodels.UserVintage;

/** Posted when a user vintage was added (added) or removed (removed) on the device. */
public class VintageUpdateEvent {
    public final UserVintage userVintage;
    public final boolean added;
    public final boolean removed;

    public VintageUpdateEvent(UserVintage userVintage, boolean added, boolean removed) {
        this.userVintage = userVintage;
        this.added = added;
        this.removed = removed;
    }
}
