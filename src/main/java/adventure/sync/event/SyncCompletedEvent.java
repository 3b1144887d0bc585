/*
 * Empty marker event that AdventureSyncTask posts after it has processed a full adventure list.
 */
package adventure.sync.event;

public class SyncCompletedEvent {
}
