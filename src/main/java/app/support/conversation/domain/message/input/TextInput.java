package app.support.conversation.domain.message.input;

import app.core.conversation.message.input.TextFieldModel;
import app.support.AndroidSupportCore;

/** A typed answer a bot asks for; sdkContext gives the locale dates are read in. */
public class TextInput extends TextFieldModel {
    public AndroidSupportCore sdkContext;
}
