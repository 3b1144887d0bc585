package app.jobs.events;

/**
 * Posted when a user vintage (by local id) was saved on the backend.
 */
public class UserVintageSaved {

    public final Long localId;

    public UserVintageSaved(Long localId) {
        this.localId = localId;
    }
}
