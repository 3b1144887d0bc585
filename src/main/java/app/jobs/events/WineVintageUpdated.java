package app.jobs.events;

/**
 * Posted when the stored data of a vintage changed.
 */
public class WineVintageUpdated {

    public final Long vintageId;

    public WineVintageUpdated(Long vintageId) {
        this.vintageId = vintageId;
    }
}
