/*
 * Gives the questions positions 0 to length − 1 and the result page the last position. The adapter
 * keeps no answers of its own. At bind time it asks QuizAdapterListener for the selected option
 * and the count of right answers, and it hands each option tap back to that listener. Nothing here
 * redraws a row after a tap, so the marking changes only when the row is bound again. Pass or fail
 * is reported to QuizAnswerListener each time the result row is bound, not once per quiz.
 */
package adventure.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.vivino.jsonModels.WineAdventure.Challenge;
import com.android.vivino.jsonModels.WineAdventure.Option;
import com.android.vivino.jsonModels.WineAdventure.Question;
import com.soltator.android.R;

/**
 * The quiz pages: one per question (its text and options; the chosen option is marked), then a
 * result page with the number of right answers, which reports a pass when it reaches the
 * challenge's answersRequired and a fail otherwise, and offers retry (after a fail) and review.
 */
public class QuizAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The quiz screen's answers. */
    public interface QuizAdapterListener {
        int getCorrectAnswerCount();

        Option getSelectedOption(Question question);

        void onOptionSelected(Question question, Option option);
    }

    private static final int TYPE_QUESTION = 0;
    private static final int TYPE_RESULT = 1;

    public final Context context;
    public final Challenge challenge;
    public final Question[] questions;
    public final QuizAdapterListener listener;
    public final QuizAnswerEvents.QuizAnswerListener answerListener;

    public QuizAdapter(Context context, Challenge challenge, Question[] questions, QuizAdapterListener listener,
                       QuizAnswerEvents.QuizAnswerListener answerListener) {
        this.context = context;
        this.challenge = challenge;
        this.questions = questions;
        this.listener = listener;
        this.answerListener = answerListener;
    }

    @Override
    public int getItemCount() {
        // The extra row is the result page, so an empty question array still shows one page.
        return questions.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 questions, positions 0 to 4 are questions and position 5 is the result.
        return position < questions.length ? TYPE_QUESTION : TYPE_RESULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_QUESTION ? R.layout.quiz_question : R.layout.quiz_result;
        // ViewHolder is abstract, hence the empty anonymous subclass; views are looked up by id at
        // bind time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position < questions.length) {
            Question question = questions[position];
            ((TextView) view.findViewById(R.id.question_text)).setText(question.text);
            LinearLayout options = view.findViewById(R.id.question_options);
            // A recycled holder still holds the option rows of the question it showed before, so
            // they are cleared before the new rows are added.
            options.removeAllViews();
            Option selected = listener.getSelectedOption(question);
            for (Option option : question.options) {
                TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.quiz_option, options, false);
                row.setText(option.text);
                // The match is by reference, so the listener must return the same Option instance
                // found in question.options.
                row.setSelected(option == selected);
                // The lambda captures this row's question and option; the listener decides what a
                // tap changes.
                row.setOnClickListener(v -> listener.onOptionSelected(question, option));
                options.addView(row);
            }
            return;
        }
        int correct = listener.getCorrectAnswerCount();
        // With answersRequired 3 and 5 questions, 3 right answers pass and 2 fail; the string
        // receives the right count and the total.
        boolean passed = correct >= challenge.answersRequired;
        ((TextView) view.findViewById(R.id.result_text)).setText(context.getString(
                passed ? R.string.quiz_passed : R.string.quiz_failed, correct, questions.length));
        View retry = view.findViewById(R.id.retry_quiz);
        // Retry shows only after a fail; review shows in both cases.
        retry.setVisibility(passed ? View.GONE : View.VISIBLE);
        retry.setOnClickListener(v -> answerListener.onRetryQuiz());
        view.findViewById(R.id.review_quiz).setOnClickListener(v -> answerListener.onReviewQuiz());
        // Runs on every bind of the result row, so scrolling it back into view reports the outcome
        // again.
        if (passed) {
            answerListener.onQuizPassed(correct);
        } else {
            answerListener.onQuizFailed(correct);
        }
    }
}
