package app.support.conversation.domain.info;

/** The ids of the shown conversation and whether it is in progress. */
public class ConversationInfo {
    public final String issueId;
    public final String preIssueId;
    public final boolean active;

    public ConversationInfo(String issueId, String preIssueId, boolean active) {
        this.issueId = issueId;
        this.preIssueId = preIssueId;
        this.active = active;
    }
}
