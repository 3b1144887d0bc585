package app.support;

import app.support.ui.storage.ValueStore;

/**
 * The support core's settings, as the app sets them in valueStore: texts by key
 * (conversationGreetingMessage, conversationPrefillText, initialUserMessageToAutoSendInPreissue),
 * "minimumMessageLength" (Integer, 1 when unset) and "conversationalIssueFiling" (Boolean).
 */
public class SupportConfig {
    public final ValueStore valueStore = new ValueStore();

    public String getString(String key) {
        Object value = valueStore.values.get(key);
        return value == null ? null : value.toString();
    }

    public int getMinimumMessageLength() {
        Object value = valueStore.values.get("minimumMessageLength");
        return value instanceof Integer ? (Integer) value : 1;
    }

    public boolean isConversationalIssueFilingEnabled() {
        return Boolean.TRUE.equals(valueStore.values.get("conversationalIssueFiling"));
    }
}
