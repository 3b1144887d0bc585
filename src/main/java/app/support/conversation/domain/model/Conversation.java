package app.support.conversation.domain.model;

import java.util.ArrayList;
import java.util.List;

import app.support.conversation.domain.message.Message;
import app.support.conversation.states.IssueState;

/**
 * A support conversation. It starts on the device as a pre-issue (serverId null), gets its
 * serverId once the support service files it, and is no pre-issue once the service reports the
 * issue created.
 */
public class Conversation {
    public Long localId;
    public String serverId;
    public long userLocalId;
    public IssueState issueState = IssueState.NEW;
    public ArrayList<Message> messages = new ArrayList<>();
    public boolean preIssue = true;
    public boolean userReplyEnabled = true;
    public boolean autoFilledFirstMessage;

    public boolean isPreIssue() {
        return preIssue;
    }

    /** True until the conversation is resolved, rejected or closed. */
    public boolean isInProgress() {
        return issueState != IssueState.RESOLUTION_ACCEPTED && issueState != IssueState.REJECTED
                && issueState != IssueState.CLOSED;
    }

    public void setMessageList(List<Message> list) {
        messages = new ArrayList<>(list);
    }
}
