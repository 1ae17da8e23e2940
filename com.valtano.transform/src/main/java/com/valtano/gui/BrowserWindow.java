package com.valtano.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A window showing an HTML text.
 */
public class BrowserWindow
{
    /**
     * Opens a window with <code>html</code> in a browser widget; the call returns at once.
     */
    public static Shell run(Display display, String html)
    {
        Shell shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setLayout(new FillLayout());
        Browser browser = new Browser(shell, SWT.NONE);
        browser.setText(html);
        shell.setSize(800, 600);
        shell.open();
        return shell;
    }
}
