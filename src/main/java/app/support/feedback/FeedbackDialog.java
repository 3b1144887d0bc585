package app.support.feedback;

/** Feedback on a conversation. */
public interface FeedbackDialog {
    /** Hears when the feedback reached the support service. */
    interface Callback {
        default void onFeedbackSent() {
        }
    }
}
