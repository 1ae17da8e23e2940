package com.valtano.gui.eclipse;

/**
 * A wizard page that knows whether its next page is being asked for because the user pressed
 * Next (rather than for a button update).
 */
public interface IPageInfos
{
    boolean isNextPressed();
}
