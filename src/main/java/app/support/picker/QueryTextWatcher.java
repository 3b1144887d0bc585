/*
 * Text watcher that, on every change, schedules a QueryUpdateTask carrying the full current text
 * on the reply form model's UI scheduler.
 */
package app.support.picker;

import app.support.conversation.viewmodel.QueryUpdateTask;
import app.support.conversation.viewmodel.ReplyFormViewModel;

public class QueryTextWatcher extends SimpleTextWatcher {
    public final ReplyBoxState controller;
    public QueryTextWatcher(ReplyBoxState controller) {
        this.controller = controller;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ReplyFormViewModel model = controller.model;
        String query = s.toString();
        // Whatever schedule returns is run immediately, so each keystroke produces one task
        // holding the whole string.
        model.domain.uiScheduler.schedule(new QueryUpdateTask(model, query)).run();
    }
}
