/*
 * Scheduled task that hides the reply picker of the conversation view model's current view. The
 * animate flag given at construction chooses between dismissPicker and collapsing it with
 * setPickerExpanded(false).
 */
package app.helpshift.conversation.viewmodel;

import app.support.common.threading.SafeTask;
import app.support.picker.ReplyPickerView;

/** Takes the option picker away: slid out (animate) or removed at once. */
public class PickerVisibilityTask extends SafeTask {
    private final ConversationViewModel viewModel;
    private final boolean animate;

    public PickerVisibilityTask(ConversationViewModel viewModel, boolean animate) {
        this.viewModel = viewModel;
        this.animate = animate;
    }

    @Override
    public void run() {
        ReplyPickerView view = (ReplyPickerView) viewModel.view;
        // With no view attached, the task does nothing.
        if (view == null) {
            return;
        }
        if (animate) {
            view.dismissPicker();
        } else {
            view.setPickerExpanded(false);
        }
    }
}
