package com.valtano.gui.wizard;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * The last page of an import: it tells the outcome, and with {@link #setNeedValidation(boolean)}
 * lets the user pick one of the nodes made (the page is complete only once one is picked).
 */
public class FinishedPage extends NodePage
{
    protected boolean _needValidation;

    public FinishedPage(int nodeType, int style, IStructuredSelection selection)
    {
        super(nodeType, style, selection);
    }

    @Override
    public boolean isFinishedPage()
    {
        return true;
    }

    public void setNeedValidation(boolean needValidation)
    {
        _needValidation = needValidation;
        validate();
    }

    @Override
    protected boolean needsPick()
    {
        return _needValidation;
    }

    @Override
    protected String problem()
    {
        return _needValidation ? super.problem() : null;
    }
}
