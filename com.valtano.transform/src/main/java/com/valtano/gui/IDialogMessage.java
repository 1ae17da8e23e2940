package com.valtano.gui;

/**
 * Where a form shows its messages (the message area of the dialog or wizard page holding it).
 */
public interface IDialogMessage
{
    /**
     * @param message the error to show, or null to clear it
     */
    void setErrorMessage(String message);

    void setMessage(String message);
}
