package app.support.conversation.domain.message.input;

import java.util.ArrayList;
import java.util.List;

import app.core.conversation.message.input.SelectFieldModel;

/** Options a bot message offers: inline pills or a picker sheet. */
public class OptionInput extends SelectFieldModel {
    public enum Type {
        PILL, PICKER
    }

    /** One choice. */
    public static class Option {
        public final String title;

        public Option(String title) {
            this.title = title;
        }
    }

    public Type type;
    public final List<Option> options = new ArrayList<>();
    /** Header of the picker. */
    public String inputLabel;
    public boolean required;
    public String skipLabel;
}
