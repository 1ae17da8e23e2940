package com.valtano.gui.wizard;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.IDialogMessage;
import com.valtano.gui.Messages;
import com.valtano.gui.PropertySheet;
import com.valtano.gui.eclipse.IPageInfos;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A wizard page showing a node in the form of its type (through a {@link PropertySheet}). The
 * values go into the node when the user presses Next.
 */
public class PropertiesPage extends WizardPage implements IPageInfos, IDialogMessage
{
    protected BaseNode           _node;
    protected int                _formFilterType;
    protected IWizardImageHolder _imageHolder;
    protected PropertySheet      _sheet;
    protected Composite          _panel;
    private boolean              _checkingFlip;

    public PropertiesPage()
    {
        super("Properties"); //$NON-NLS-1$
        setTitle(Messages.PropertiesPage_Title);
    }

    public void setWizardImageHolder(IWizardImageHolder holder)
    {
        _imageHolder = holder;
    }

    /** The field filter of the form (1: the node is being imported). */
    public void setFormFilterType(int filter)
    {
        _formFilterType = filter;
    }

    /** Shows a new node of that type. */
    public void setNodeType(BaseTypeNode type)
    {
        setNode(type.createNode());
    }

    public void setNode(BaseNode node)
    {
        _node = node;
        showNode();
    }

    @Override
    public void createControl(Composite parent)
    {
        _panel = new Composite(parent, SWT.NONE);
        _panel.setLayout(new FillLayout());
        if (_imageHolder != null)
            _imageHolder.addCurrentPanel(_panel);
        setControl(_panel);
        showNode();
    }

    protected void showNode()
    {
        if (_panel == null || _panel.isDisposed() || _node == null)
            return;
        for (Control c : _panel.getChildren())
            c.dispose();
        _sheet = PropertySheet.getPropertySheet(_node, true);
        _sheet.setPropsPage(this);
        _sheet.getForm().attachMessageWrapper(this);
        _sheet.getPanel(_panel, _formFilterType);
        _panel.layout(true, true);
    }

    /** The node is shown again each time the page is, with what was set on it since (e.g. read from the source). */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible)
            showNode();
        super.setVisible(visible);
    }

    /** With Next pressed the values go into the node first; incomplete values keep the page. */
    @Override
    public IWizardPage getNextPage()
    {
        if (isNextPressed() && _sheet != null && _sheet.commitResult(false))
            return this;
        return super.getNextPage();
    }

    @Override
    public boolean canFlipToNextPage()
    {
        _checkingFlip = true;
        try {
            return super.canFlipToNextPage();
        }
        finally {
            _checkingFlip = false;
        }
    }

    public boolean isNextPressed()
    {
        return !_checkingFlip;
    }
}
