/*
 * Stores one reply draft per local user id in a private shared-preferences file, under a key built
 * from that id.
 */
package app.support.common.platform;

import android.content.Context;
import android.content.SharedPreferences;

import app.support.conversation.storage.ConversationPreferences;

/** Reply drafts kept in the app's shared preferences, one per user. */
public class AndroidConversationPreferences implements ConversationPreferences {
    private final SharedPreferences preferences;

    public AndroidConversationPreferences(Context context) {
        preferences = context.getSharedPreferences("support_conversation", Context.MODE_PRIVATE);
    }

    @Override
    public String getDraftReply(long userLocalId) {
        // Returns null when that user has no draft.
        return preferences.getString("draft_reply_" + userLocalId, null);
    }

    @Override
    public void setDraftReply(long userLocalId, String text) {
        // apply writes to disk in the background, while the new value can be read at once.
        preferences.edit().putString("draft_reply_" + userLocalId, text).apply();
    }
}
