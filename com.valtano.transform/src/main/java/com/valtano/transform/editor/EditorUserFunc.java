/*
 * Editor for user-function nodes: the function's form above the expression panels. It reports no top
 * trees, so tree selections get no cross-tree handling, and it makes the main node the selected
 * top node before the superclass init runs.
 */
package com.valtano.transform.editor;

import com.valtano.base.IBaseTree;
import com.valtano.gui.AbstractForm;
import com.valtano.transform.func.UserFuncNode;
import com.valtano.util.Util;

import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorUserFunc extends EditorMainObjectImpl
{
    private static final Logger _log  = LoggerFactory.getLogger(EditorUserFunc.class);

    public static final String ID = "com.valtano.transform.userFuncEditor";

    public EditorUserFunc()
    {
        /* User func is all about expressions */
        _supportsExprs = true;
    }

    public Class getExpectedClass()
    {
        return UserFuncNode.class;
    }

    /**
     * Returning false here means a selection never clears the other side's selection and never
     * marks a tree as a top tree.
     */
    protected boolean isTopTree(IBaseTree tree)
    {
        // Tree selections are not handled in this editor
        return false;
    }

    /** The function's form (description, parameters) above the expression panels. */
    protected void createComponents(Composite parent)
    {
        super.createComponents(parent);
        final AbstractForm form = (AbstractForm)_mainNode.getBaseTypeNode().getForm();
        form.setObject(_mainNode);
        form.getPanel(parent);
        // an undo or redo shows the restored values
        _delegate.addOperationHistoryListener(e -> {
            if (e.getEventType() == OperationHistoryEvent.UNDONE || e.getEventType() == OperationHistoryEvent.REDONE)
                form.setObject(_mainNode, true);
        });
    }

    /**
     * The expression split must exist by this point; if it does not, Util.impossible is called.
     */
    public void setFocus()
    {
        super.setFocus();

        // Can only be the expr panel
        if (_splitElemExpr == null)
            Util.impossible("User func without exprs enabled");
    }

    protected void init()
    {
        setCurrentSelectedTopNode(_mainNode);
        super.init();
    }

    protected int getCapabilityCategory()
    {
        return 13;
    }
}
