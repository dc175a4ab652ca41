package app.core.calendar.errors;

import android.content.Context;

/**
 * Input the user must correct; the message is the text of a string resource.
 */
public class ValidationException extends Exception {

    public ValidationException(Context context, int messageId) {
        super(context.getResources().getString(messageId));
    }
}
