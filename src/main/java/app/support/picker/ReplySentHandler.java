/*
 * Observer that takes the ReplyData carried by a DataWidget event, pushes it into the reply box
 * views and then applies the event's primary state.
 */
package app.support.picker;

import app.support.conversation.model.ReplyData;
import app.support.widget.DataWidget;
import app.support.widget.WidgetObserver;

public class ReplySentHandler implements WidgetObserver {
    public final ReplyBoxState controller;
    public ReplySentHandler(ReplyBoxState controller) {
        this.controller = controller;
    }

    @Override
    public void onEvent(Object o) {
        DataWidget event = (DataWidget) o;
        ReplyData reply = event.data;
        // The data is set before the state is applied, so the state is applied to views that
        // already hold the new reply.
        controller.views.setReplyData(reply);
        controller.views.applyPrimaryState(event.state);
    }

}
