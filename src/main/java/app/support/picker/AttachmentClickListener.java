/*
 * Click handler that asks the hosting conversation's option picker to pick with a null option and
 * true. Nothing happens when the view model currently holds no picker.
 */
package app.support.picker;

import android.view.View;

import app.helpshift.conversation.viewmodel.ConversationViewModel;
import app.helpshift.conversation.viewmodel.OptionPickerModel;

public class AttachmentClickListener implements View.OnClickListener {
    public final ReplyPickerView screen;
    public AttachmentClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
            // The host is cast straight to ConversationFragment, so a click throws
            // ClassCastException if the screen is hosted by any other type.
            ConversationFragment cfb = (ConversationFragment) screen.conversationHost;
            OptionPickerModel pp = ((ConversationViewModel) cfb.viewModel).optionPicker;
            if (pp != null) {
                pp.pick(null, true);
            }
        }
}
