/*
 * Shows, as the last flattener wizard step, how many columns the flattening in the shared
 * FlattenerContext will generate, and decides whether the wizard may finish. The constructor loads
 * extra flattener processes from the extension manager and initializes each with the context.
 * createControl builds a two-column grid with a caption, a bold count label, and the controls of
 * processes that ask for a UI. Each setVisible call refreshes the count, the warning and those
 * controls. isPageComplete combines the context state with each process's completion check, and
 * dispose releases the font and every process.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.editor.GuiMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class GeneratedColumnsPage extends WizardPage {

    private Label resultLabel;

    private FlattenerContext flattenerContext;

    private Font resultFont;

    /**
     * Filled only once, in init; dispose disposes each entry and then clears the list, so the page
     * must not be used afterwards.
     */
    private List<ExtraFlattenerProcess> extraFlattenerProcesses = new ArrayList<ExtraFlattenerProcess>();

    public GeneratedColumnsPage(FlattenerContext flattenerContext) {
        super("SchemaWeight"); //$NON-NLS-1$
        this.flattenerContext = flattenerContext;
        setTitle(GuiMessages.GeneratedColumnsPage_Title);
        init();
    }

    /**
     * Runs from the constructor, so every process already holds the context when createControl
     * asks needUI; with no registered processes the list stays empty.
     */
    private void init() {
        ExtraFlattenerProcessExtensionManager manager = ExtraFlattenerProcessExtensionManager.getInstance();
        if (manager.hasExtraFlattenerProcesses()) {
            extraFlattenerProcesses.addAll(manager.getExtraFlattenerProcesses());
            for (ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses) {
                extraFlattenerProcess.init(flattenerContext);
            }
        }
    }

    @Override
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout mainLayout = new GridLayout(2, false);
        mainLayout.verticalSpacing = 20;
        composite.setLayout(mainLayout);
        Label label = new Label(composite, SWT.NONE);
        label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        label.setText(GuiMessages.GeneratedColumnsPage_Result);
        resultLabel = new Label(composite, SWT.NONE);
        resultLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        // Takes the caption's first FontData and makes a bold copy of it. The Font is created
        // here, so it must be released in dispose.
        FontData fontData = label.getFont().getFontData()[0];
        resultFont = new Font(Display.getDefault(), new FontData(fontData.getName(), fontData.getHeight(),
                SWT.BOLD));
        resultLabel.setFont(resultFont);
        // Process controls go after the caption/count pair, so they appear below it.
        if (needExtraFlattenerControls()) {
            createExtraFlattenerControls(composite);
        }
        setControl(composite);
    }

    private boolean needExtraFlattenerControls() {
        for (ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses) {
            if (extraFlattenerProcess.needUI()) {
                return true;
            }
        }
        return false;
    }

    private void createExtraFlattenerControls(Composite parent) {
        // Each process control gets its own GridData; a span of 2 makes each control
        // fill a whole row of the two-column grid.
        for (ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses) {
            if (extraFlattenerProcess.needUI()) {
                GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
                layoutData.horizontalSpan = 2;
                Control control = extraFlattenerProcess.createControl(parent, flattenerContext);
                control.setLayoutData(layoutData);
            }
        }
    }

    private void updateExtraFlattenerControls() {
        for (ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses) {
            if (extraFlattenerProcess.needUI()) {
                extraFlattenerProcess.update(flattenerContext);
            }
        }
    }

    /**
     * An empty process list counts as complete, so the page then depends only on the context
     * checks.
     */
    private boolean areExtraFlattenerProcessesComplete() {
        for (ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses) {
            if (!extraFlattenerProcess.isComplete(flattenerContext)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        // Runs on every show and hide. The threshold is strict: a count of 1001 sets the warning
        // and paints the count red, while 1000 clears the message.
        resultLabel.setText(Long.toString(flattenerContext.getColumnCount()));
        if (flattenerContext.getColumnCount() > 1000) {
            setMessage(GuiMessages.GeneratedColumnsPage_Warning, WARNING);
            resultLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        } else {
            setMessage(null);
            resultLabel.setForeground(null);
        }
        // Layout is redone because the label's text width can change with the new count.
        resultLabel.getParent().layout(true);
        updateExtraFlattenerControls();
        // Lets the wizard container display the message that was just set or cleared.
        getContainer().updateMessage();
        super.setVisible(visible);
    }

    @Override
    public boolean isPageComplete() {
        // All four conditions must hold; for example, a valid structure with no error but a column
        // count of 0 still leaves the page incomplete.
        if (flattenerContext.hasValidStructure() && (!flattenerContext.hasError())
                && flattenerContext.getColumnCount() > 0 && areExtraFlattenerProcessesComplete()) {
            return true;
        }
        return false;
    }

    private void disposeExtraFlattenerControls() {
        for (ExtraFlattenerProcess extraFlattenerProcess : extraFlattenerProcesses) {
            extraFlattenerProcess.dispose();
        }
        extraFlattenerProcesses.clear();
    }

    @Override
    public void dispose() {
        // resultFont is null when createControl never ran.
        if (resultFont != null) {
            resultFont.dispose();
        }
        disposeExtraFlattenerControls();
        super.dispose();
    }
}
