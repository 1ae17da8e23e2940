package com.valtano.gui.wizard;

import com.valtano.gui.Messages;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.InputSource;

/**
 * A page where the user picks, from the workspace, the thing an importer reads (a file, a
 * connection...). Subclasses say how in {@link #pageOpened()}, which runs when the page is entered
 * and when the user presses the select button; the choice is given as the input source.
 */
public abstract class WorkSpaceNodeSourcePage extends WizardPage implements InputSourceProvider
{
    protected IWizardImageHolder _imageHolder;
    protected InputSource        _inputSource;
    protected String             _workspaceNodeLabel;
    protected Object             _workspaceNode;
    protected Label              _descriptionLabel;

    protected WorkSpaceNodeSourcePage(String pageName)
    {
        super(pageName);
    }

    /** Lets the user choose. */
    public abstract void pageOpened();

    public void setWizardImageHolder(IWizardImageHolder holder)
    {
        _imageHolder = holder;
    }

    public IWizardImageHolder getWizardImageHolder()
    {
        return _imageHolder;
    }

    /** What kind of workspace node is offered (the importer type's description of it). */
    public void setWorkspaceNode(Object workspaceNode)
    {
        _workspaceNode = workspaceNode;
    }

    public void setWorkspaceNodeLabel(String label)
    {
        _workspaceNodeLabel = label;
    }

    /**
     * Adds the row showing the choice: the label, the description of what is chosen
     * (noSelectionText at first) and the select button.
     */
    public void addWorkspaceNode(Composite parent, String label, String noSelectionText)
    {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(new GridLayout(3, false));
        row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        new Label(row, SWT.NONE).setText(label == null ? "" : label); //$NON-NLS-1$
        _descriptionLabel = new Label(row, SWT.NONE);
        _descriptionLabel.setText(noSelectionText == null ? "" : noSelectionText); //$NON-NLS-1$
        _descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        Button select = new Button(row, SWT.PUSH);
        select.setText(Messages.WorkSpaceNodeSourcePage_Select);
        select.addListener(SWT.Selection, e -> pageOpened());
    }

    public void setSelectedApiDescriptionText(String text)
    {
        if (_descriptionLabel != null && !_descriptionLabel.isDisposed()) {
            _descriptionLabel.setText(text == null ? "" : text); //$NON-NLS-1$
            _descriptionLabel.getParent().layout(true);
        }
    }

    /** Where the choice is looked for: the workspace. */
    public IContainer getFolder()
    {
        return ResourcesPlugin.getWorkspace().getRoot();
    }

    public Shell getPrentShell()
    {
        return getContainer() != null ? getContainer().getShell() : getShell();
    }

    public void setInputSource(InputSource inputSource)
    {
        _inputSource = inputSource;
        setPageComplete(inputSource != null);
    }

    public InputSource getInputSource()
    {
        return _inputSource;
    }
}
