/*
 * Checks that ScrollingWizardDialog finishes both wizards in order when an outer wizard's
 * selection page hands over to a nested wizard. Each NamedWizard appends its name to _finished
 * from performFinish. The outer wizard's only page is a WizardSelectionPage already pointing at a
 * node that yields the inner wizard. The test opens the dialog without blocking, presses Next to
 * enter the inner wizard, then Finish, and expects inner before outer. It runs only where DISPLAY
 * is set.
 */
package com.valtano.gui.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

/**
 * A wizard that hands over to a nested wizard: Finish runs the inner wizard's performFinish before
 * the outer one's.
 */
@EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
class ScrollingWizardDialogTest
{
    /**
     * Records the order in which performFinish ran; both wizards append to it.
     */
    final List<String> _finished = new ArrayList<>();

    class NamedWizard extends Wizard
    {
        final String _name;

        NamedWizard(String name)
        {
            _name = name;
        }

        @Override
        public boolean performFinish()
        {
            _finished.add(_name);
            return true;
        }
    }

    @Test
    void nestedWizardFinishesFirst()
    {
        Display.getDefault(); // JFace's image registry needs the display before a wizard is made
        final NamedWizard inner = new NamedWizard("inner");
        inner.addPage(new WizardPage("innerPage") {
            public void createControl(Composite parent)
            {
                setControl(new Label(parent, 0));
            }
        });
        NamedWizard outer = new NamedWizard("outer");
        // The node always returns the same inner wizard and reports its content as not yet
        // created, so the selection page has the inner wizard add its pages when Next is pressed.
        final IWizardNode node = new IWizardNode() {
            public void dispose()
            {
            }

            public Point getExtent()
            {
                return new Point(-1, -1);
            }

            public IWizard getWizard()
            {
                return inner;
            }

            public boolean isContentCreated()
            {
                return false;
            }
        };
        WizardSelectionPage select = new WizardSelectionPage("select") {
            {
                setSelectedNode(node);
            }

            public void createControl(Composite parent)
            {
                setControl(new Label(parent, 0));
            }
        };
        outer.addPage(select);

        Shell shell = new Shell(Display.getDefault());
        TestDialog dialog = new TestDialog(shell, outer);
        // Not blocking lets open return at once, so the test can press the buttons itself.
        dialog.setBlockOnOpen(false);
        dialog.open();
        dialog.next(); // into the nested wizard
        assertEquals(inner, dialog.getCurrentPage().getWizard());
        dialog.finish();
        assertEquals(List.of("inner", "outer"), _finished);
        shell.dispose();
    }

    /**
     * Exposes the dialog's protected Next and Finish handlers so the test can call them directly
     * without sending events.
     */
    static class TestDialog extends ScrollingWizardDialog
    {
        TestDialog(Shell shell, IWizard wizard)
        {
            super(shell, wizard);
        }

        void next()
        {
            nextPressed();
        }

        void finish()
        {
            finishPressed();
        }
    }
}
