/*
 * Builds and wires the support core's parts in its constructor. These are a repository over
 * shared-preference drafts, a manager, one poller shared by the scheduler, manager and repository,
 * and a controller over the repository, manager and config.
 */
package app.support;

import android.content.Context;

import app.support.common.platform.AndroidConversationPreferences;
import app.support.common.platform.AndroidPlatform;
import app.support.common.platform.LocaleProvider;
import app.support.common.threading.TaskScheduler;
import app.support.conversation.controller.ConversationController;
import app.support.conversation.domain.ConversationManager;
import app.support.conversation.storage.ConversationRepository;
import app.support.core.Poller;

/** The support chat core of the app: its threads and poller, settings, conversations. */
public class AndroidSupportCore implements SupportCore {
    public final AndroidPlatform platform = new AndroidPlatform();
    public final LocaleProvider localeProvider = new LocaleProvider();
    public final TaskScheduler services = new TaskScheduler();
    public final SupportConfig config = new SupportConfig();
    private final ConversationController controller;

    public AndroidSupportCore(Context context) {
        ConversationRepository repository = new ConversationRepository(new AndroidConversationPreferences(context), services);
        ConversationManager manager = new ConversationManager(services, this);
        // The poller needs the manager, so it is created after it, and then the same instance is
        // handed to the manager and the repository.
        services.poller = new Poller(services, manager);
        manager.poller = services.poller;
        repository.pollerScheduler = services.poller;
        controller = new ConversationController(repository, manager, config);
    }

    /**
     * Returns the single controller built in the constructor.
     */
    public ConversationController getConversationManager() {
        return controller;
    }
}
