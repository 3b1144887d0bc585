package app.market;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Date;

/**
 * The full text behind a band's "read more": a title, the text, and who wrote it when.
 */
public class ReadMoreDialogFragment extends DialogFragment {

    /** A dialog of a top list: its name, description, and the author and date of its last update. */
    public static ReadMoreDialogFragment create(String name, String description, Date updatedAt, String author) {
        ReadMoreDialogFragment dialog = new ReadMoreDialogFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("description", description);
        args.putSerializable("updated_at", updatedAt);
        args.putString("author", author);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A dialog of a market band's text (the promo band's country manager): the title and the text,
     * signed with the author's alias when showAuthor is set. The subtitle, country, user id and
     * image are not shown.
     */
    public static ReadMoreDialogFragment newInstance(String title, String text, String subtitle, String countryCode, Long userId,
                                                     boolean showAuthor, String userAlias, String userImage) {
        return create(title, text, null, showAuthor ? userAlias : null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        StringBuilder text = new StringBuilder(args.getString("description", ""));
        Date updatedAt = (Date) args.getSerializable("updated_at");
        String author = args.getString("author");
        if (author != null || updatedAt != null) {
            text.append("\n\n");
            if (author != null) {
                text.append(author);
            }
            if (updatedAt != null) {
                text.append(author != null ? ", " : "").append(DateFormat.getDateFormat(getActivity()).format(updatedAt));
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("name"))
                .setMessage(text)
                .create();
    }
}
