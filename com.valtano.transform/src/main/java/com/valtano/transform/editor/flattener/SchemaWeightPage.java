/*
 * Shows, as the last wizard page, how many columns the flattened structure will generate, warns
 * when that number exceeds 1000, and hosts controls contributed by extension processes. It reads
 * the FlattenerContext that the wizard fills during page changes, and refreshes the count each
 * time its visibility changes. The page is complete only with a valid structure, no error, a
 * positive column count and every extension process reporting complete. Disposal releases the bold
 * font and the extension processes.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.editor.GuiMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;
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

public class SchemaWeightPage extends WizardPage {
    
    private Label resultLabel;
    private FlattenerContext flattenerContext;
    private Font resultFont;
    /**
     * Filled from the extension manager, and each process is initialised with the shared context.
     */
    private List<ExtraFlattenerProcess> extraFlattenerProcesses = new ArrayList<ExtraFlattenerProcess>();
    
    public SchemaWeightPage(FlattenerContext flattenerContext) {
        super("SchemaWeight");  //$NON-NLS-1$
        this.flattenerContext = flattenerContext;
        setTitle(GuiMessages.SchemaWeightPage_Title);
        init();
    }
    
    private void init() {
        ExtraFlattenerProcessExtensionManager xfpem = ExtraFlattenerProcessExtensionManager.getInstance();
        
        if (xfpem.hasExtraFlattenerProcesses()) {
            extraFlattenerProcesses.addAll(xfpem.getExtraFlattenerProcesses());
            for (ExtraFlattenerProcess xfp: extraFlattenerProcesses) {
                xfp.init(flattenerContext);
            }
        }
    }
    
    @Override
    public void createControl(Composite parent) {

        Composite mainComp = new Composite(parent, SWT.NONE);

        // Two columns hold the caption and the result; the separator and the extension controls
        // span both.
        GridLayout layout = new GridLayout(2, false);
        layout.verticalSpacing = 20;
        mainComp.setLayout(layout);

        Label description = new Label(mainComp, SWT.NONE);
        description.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        description.setText(GuiMessages.SchemaWeightPage_Result);

        resultLabel = new Label(mainComp, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        resultLabel.setLayoutData(gridData);

        // The bold font is derived from the caption's font and created here, so it is released in
        // dispose.
        FontData fontData = description.getFont().getFontData()[0];
        resultFont = new Font(
                Display.getDefault(),
                new FontData(
                        fontData.getName(),
                        fontData.getHeight(),
                        SWT.BOLD));
        resultLabel.setFont(resultFont);
        
        // The separator and extension controls are added only when at least one process needs a
        // UI.
        if (needExtraFlattenerControls()) {
            Label separator = new Label(mainComp, SWT.SEPARATOR | SWT.HORIZONTAL);
            gridData = new GridData(GridData.FILL_HORIZONTAL);
            gridData.horizontalSpan = 2;
            separator.setLayoutData(gridData);
            
            createExtraFlattenerControls(mainComp);
        }
        
        setControl(mainComp);
    }
    
    private boolean needExtraFlattenerControls() {
        for (ExtraFlattenerProcess xfp: extraFlattenerProcesses) {
            if (xfp.needUI()) {
                return true;
            }
        }
        
        return false;
    }
    
    private void createExtraFlattenerControls(Composite comp) {
        for (ExtraFlattenerProcess xfp: extraFlattenerProcesses) {
            if (xfp.needUI()) {
                GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
                gridData.horizontalSpan = 2;
                // Each process builds its own control in the page composite, and this page only
                // sets its layout data.
                Control c = xfp.createControl(comp, flattenerContext);
                c.setLayoutData(gridData);
            }
        }
    }
    
    private void updateExtraFlattenerControls() {
        for (ExtraFlattenerProcess xfp: extraFlattenerProcesses) {
            if (xfp.needUI()) {
                xfp.update(flattenerContext);
            }
        }
    }
    
    private boolean areExtraFlattenerProcessesComplete() {
        for (ExtraFlattenerProcess xfp: extraFlattenerProcesses) {
            // Every process is checked, including those without a UI, and an empty list counts as
            // complete.
            if (!xfp.isComplete(flattenerContext)) {
                return false;
            }
        }
        
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        // Refreshed on both show and hide, since the visible flag is not checked.
        resultLabel.setText(Long.toString(flattenerContext.getColumnCount()));

        // For example, a count of 1001 shows the warning and red text, while 1000 clears the
        // message and restores the default color with null.
        if (flattenerContext.getColumnCount() > 1000) {
            setMessage(GuiMessages.SchemaWeightPage_Warning, IMessageProvider.WARNING);
            resultLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
        } else {
            setMessage(null);
            resultLabel.setForeground(null);
        }
        
        // Relayout lets the label resize to fit the new number.
        resultLabel.getParent().layout(true);

        updateExtraFlattenerControls();
        
        // Makes the dialog display the message just set.
        getContainer().updateMessage();
        super.setVisible(visible);
    }

    @Override
    public boolean isPageComplete() {

        // A zero count, as left by a cleared or failed computation, keeps the page incomplete.
        if (!flattenerContext.hasValidStructure() || flattenerContext.hasError()
                || flattenerContext.getColumnCount() <= 0 || !areExtraFlattenerProcessesComplete()) {
            return false;
        }

        return true;
    }
    
    private void disposeExtraFlattenerControls() {
        for (ExtraFlattenerProcess xfp: extraFlattenerProcesses) {
            xfp.dispose();
        }
        // The list is emptied so it keeps no disposed processes.
        extraFlattenerProcesses.clear();
    }
    
    @Override
    public void dispose() {
        // The font is null when createControl never ran.
        if (resultFont != null) {
            resultFont.dispose();
        }
        disposeExtraFlattenerControls();
        super.dispose();
    }

}
