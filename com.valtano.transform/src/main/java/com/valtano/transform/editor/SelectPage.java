package com.valtano.transform.editor;

import com.valtano.gui.wizard.IWizardImageHolder;
import com.valtano.transform.importing.ImporterPropsPage;
import com.valtano.transform.runtime.ExecutionStatusInternal;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Import wizard page choosing names (tables, records ...) in a table with check boxes, with Select
 * All / Select None. Subclasses fill the table in refreshTable, called when the page opens,
 * usually through refreshTableDoer, and read the checked rows when the page is committed.
 */
public abstract class SelectPage extends WizardPage implements ImporterPropsPage
{
    protected Table              _tableList;
    protected IWizardImageHolder _wizardImageHolder;

    public SelectPage(String pageName, String title, String message)
    {
        super(pageName);
        setTitle(title);
        if (message != null) {
            setDescription(message);
        }
    }

    /** Fills _tableList; false when it could not be filled */
    protected abstract boolean refreshTable();

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));

        _tableList = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        _tableList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        Button all = new Button(composite, SWT.PUSH);
        all.setText(GuiMessages.SelectPage_0);
        all.addListener(SWT.Selection, e -> checkAll(true));
        Button none = new Button(composite, SWT.PUSH);
        none.setText(GuiMessages.SelectPage_1);
        none.addListener(SWT.Selection, e -> checkAll(false));

        if (_wizardImageHolder != null) {
            _wizardImageHolder.addCurrentPanel(composite);
        }
        setControl(composite);
    }

    protected void checkAll(boolean checked)
    {
        for (TableItem item : _tableList.getItems()) {
            item.setChecked(checked);
        }
    }

    /**
     * Shows the problems in status, if any (and forgets them), else one row per name of all,
     * checked when in checked. Returns whether the table was filled.
     */
    protected boolean refreshTableDoer(ExecutionStatusInternal status, List<String> all,
                                       Collection<String> checked)
    {
        if (status != null && !status.isOK()) {
            Editor.getEditor().showResultsDialog(GuiMessages.SelectPage_2, status);
            status.reset();
            return false;
        }
        _tableList.removeAll();
        if (all != null) {
            for (String name : all) {
                TableItem item = new TableItem(_tableList, SWT.NONE);
                item.setText(name);
                item.setChecked(checked != null && checked.contains(name));
            }
        }
        return true;
    }

    public void pageOpened()
    {
        refreshTable();
    }

    public void setWizardImageHolder(IWizardImageHolder wizardImageHolder)
    {
        _wizardImageHolder = wizardImageHolder;
    }
}
