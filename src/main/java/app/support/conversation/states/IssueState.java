package app.support.conversation.states;

/** State of a support conversation, as the support service reports it. */
public enum IssueState {
    NEW, RESOLUTION_REQUESTED, RESOLUTION_ACCEPTED, COMPLETED_ISSUE_CREATED, REJECTED, CLOSED
}
