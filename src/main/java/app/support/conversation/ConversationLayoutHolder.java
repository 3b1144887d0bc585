package app.support.conversation;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Where a conversation screen sits: its content layout when it has one of its own (null when it
 * fills its activity), and the accessibility importance saved while a sheet covers it.
 */
public class ConversationLayoutHolder {
    public View contentLayout;
    public int savedAccessibilityImportance;
    private final Fragment fragment;

    public ConversationLayoutHolder(Fragment fragment) {
        this.fragment = fragment;
    }

    public Activity getActivity(ConversationLayoutHolder holder) {
        return holder.fragment.getActivity();
    }
}
