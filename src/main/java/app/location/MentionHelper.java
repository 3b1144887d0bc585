package app.location;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Marks the @mentions of a review note. */
public class MentionHelper {
    static final Pattern MENTION = Pattern.compile("@\\w+");
    static final MentionHelper INSTANCE = new MentionHelper();

    public static MentionHelper getInstance() {
        return INSTANCE;
    }

    /** Sets every @alias word of the view's text bold; clickable is not used: mentions stay plain text. */
    public void highlightMentions(TextView view, boolean clickable) {
        SpannableString text = new SpannableString(view.getText());
        Matcher matcher = MENTION.matcher(text);
        while (matcher.find()) {
            text.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(text);
    }
}
