/*
 * Hooks a SourcePage into an anonymous PrevPageTrackingWizard whose reset only records the changed
 * page, builds the page's controls in a shell, then changes the path text and expects exactly one
 * reset naming that page. It runs only when DISPLAY is set, since SWT widgets need a display.
 */
package com.valtano.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/** A changed source tells the wizard, which forgets what it derived from the old one (the import run). */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class SourcePageTest
{
    @Test
    void aChangedSourceResetsTheWizard()
    {
        List<IWizardPage> changed = new ArrayList<>();
        SourcePage page = new SourcePage();
        new PrevPageTrackingWizard() {
            public void reset(IWizardPage changedPage, IWizardPage currentPage)
            {
                changed.add(changedPage);
            }

            public boolean performFinish()
            {
                return true;
            }
        }.addPage(page);
        // The shell only hosts the page's controls and is disposed in finally, so a failed
        // assertion leaves no open shell behind.
        Shell shell = new Shell(Display.getDefault());
        try {
            page.createControl(shell);
            // setText on an SWT Text sends a Modify event; the assertion expects exactly one
            // reset, with this page as the changed page and no other entry.
            page._pathText.setText("/tmp/other.gxml");
            assertEquals(List.of(page), changed);
        }
        finally {
            shell.dispose();
        }
    }
}
