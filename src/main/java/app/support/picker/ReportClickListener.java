package app.support.picker;

import android.view.View;

/**
 * screen.conversationHost must be a ConversationFragmentBase, or a click throws ClassCastException.
 */
public class ReportClickListener implements View.OnClickListener {
    public final ReplyPickerView screen;
    public ReportClickListener(ReplyPickerView screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        ((ConversationFragmentBase) screen.conversationHost)
                .viewModel.onSkipClick();
    }
}
