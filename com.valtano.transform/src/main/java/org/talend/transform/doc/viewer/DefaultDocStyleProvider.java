/*
 * Takes every colour from the display's system colours, so it follows the platform theme. Names
 * and white space use the list foreground. Strings, numbers and punctuation each get a darker
 * colour.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The system's list colours for the text; strings, numbers and punctuation in their own colours.
 */
public class DefaultDocStyleProvider implements DocStyleProvider
{
    public Color getDefaultForegroundColor()
    {
        // System colours belong to the display, so callers must not dispose them.
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
    }

    public Color getDefaultBackgroundColor()
    {
        return Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
    }

    public Color getForegroundColor(DocToken token)
    {
        switch (token.getKind()) {
        case DocToken.STRING:
            return Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE);
        case DocToken.NUMBER:
            return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN);
        case DocToken.PUNCTUATION:
            return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        // NAME and SPACE tokens, and any other kind, use the text's default foreground.
        default:
            return getDefaultForegroundColor();
        }
    }

    public Color getBackgroundColor(DocToken token)
    {
        // Every token gets the list background, so no token shows a background of its own.
        return getDefaultBackgroundColor();
    }
}
