/*
 * Looks up localized strings from a resource bundle that is loaded once, when the class
 * initializes. A private constructor keeps the class static-only.
 */
package com.valtano.transform.editor.flattener;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle
            .getBundle("com.valtano.transform.editor.flattener.messages");//$NON-NLS-1$

    private Messages() {
    }

    /**
     * Gets the message with the given message id and formats it with the given arguments. The format string should follow
     * the conventions defined by MessageFormat.
     * 
     * @param msgId the id of the message to retrieve, cannot be null.
     * @param args the arguments to format the message with, cannot be null.
     * @return the formated message or the message id surrounded with '!' if a MissingResourceException occured.
     */
    public static String getMessage(String msgId, Object... args) {
        try {
            // getString throws MissingResourceException for an unknown key, which is caught below.
            String msg = MESSAGE_BUNDLE.getString(msgId);
            // The text is treated as a MessageFormat pattern even when no arguments are given, so
            // {n} placeholders are filled in and single quotes act as quoting characters.
            return MessageFormat.format(msg, args);
        } catch (MissingResourceException e) {
            return new StringBuilder().append('!').append(msgId).append('!').toString();
        }
    }

}
