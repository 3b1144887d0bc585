package adventure.adapters;

/** What the quiz's result page reports. */
public class QuizAnswerEvents {

    /** Told the quiz's outcome and the user's choice on the result page. */
    public interface QuizAnswerListener {
        void onQuizPassed(int correct);

        void onQuizFailed(int correct);

        void onRetryQuiz();

        void onReviewQuiz();
    }
}
