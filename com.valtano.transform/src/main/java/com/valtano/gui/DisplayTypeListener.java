package com.valtano.gui;

/**
 * Told when the user switches a form to another display type.
 */
public interface DisplayTypeListener
{
    void displayTypeChanged(int displayType);
}
