package com.valtano.gui;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * The properties of one node shown in a dialog or property page, through a fresh form of the
 * node's type. Values go into the node on {@link #commitResult(boolean)}.
 */
public class PropertySheet
{
    /** The last sheet made, for tests. */
    public static PropertySheet _testLastSheet;

    protected BaseNode          _node;
    protected AbstractForm      _form;
    protected boolean           _readOnly;
    protected IWizardPage       _propsPage;

    /**
     * @param newForm true to use a form of its own rather than the type's shared one
     */
    public static PropertySheet getPropertySheet(BaseNode node, boolean newForm)
    {
        Object typeForm = node.getBaseTypeNode().getForm();
        if (!(typeForm instanceof AbstractForm))
            throw new IllegalArgumentException("No form for " + node.getBaseTypeNode());
        AbstractForm form = (AbstractForm)typeForm;
        if (newForm) {
            try {
                form = form.getClass().getConstructor().newInstance();
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        PropertySheet sheet = new PropertySheet(node, form);
        _testLastSheet = sheet;
        return sheet;
    }

    public PropertySheet(BaseNode node, AbstractForm form)
    {
        _node = node;
        _form = form;
        form._propertySheet = this;
    }

    /**
     * @param readOnly true for the sheet of a node's file (its property page): the fields edit the
     *            sheet, nothing reaches the node before {@link #commitResult(boolean)}, which then
     *            writes the file unless an editor has the node open
     */
    public void setReadOnly(boolean readOnly)
    {
        _readOnly = readOnly;
    }

    /**
     * @param fieldFilter the form's field filter (which fields to offer)
     */
    public Composite getPanel(Composite parent, int fieldFilter)
    {
        _form.setFieldFilter(fieldFilter);
        _form.setOnlyObject(_node);
        _form.setBeanValueModel(_node);
        return _form.getPanel(parent);
    }

    /**
     * Writes the values into the node.
     * 
     * @param closing true when the dialog closes afterwards
     * @return true when the values are incomplete and nothing was written
     */
    public boolean commitResult(boolean closing)
    {
        if (!_form.isComplete())
            return true;
        _form.commit();
        BaseMainNode main = _node.getMainNode();
        if (_readOnly && main != null && !main.isOpen() && main.isDirty())
            main.uiSave();
        return false;
    }

    public void cancelResult()
    {
        _form.cancel();
    }

    public AbstractForm getForm()
    {
        return _form;
    }

    public IWizardPage getPropsPage()
    {
        return _propsPage;
    }

    public void setPropsPage(IWizardPage page)
    {
        _propsPage = page;
    }

    public static void resetTest()
    {
        _testLastSheet = null;
    }
}
