/*
 * Lets the user pick a test suite element. The tree to pick from depends on the form's object:
 * input elements are chosen from the input tree, and output elements from the output tree. The
 * selection can never be cleared.
 */
package com.valtano.transform.nodeeditors;

import com.valtano.base.BaseNode;
import com.valtano.gui.BaseNodeEditor;
import com.valtano.gui.Form;
import com.valtano.transform.IsInput;
import com.valtano.transform.editor.Editor;

import org.eclipse.swt.widgets.Composite;

public class TestSuiteTreeNodeEditor extends BaseNodeEditor
{
    public TestSuiteTreeNodeEditor(Composite parent, Form form)
    {
        super(parent, null, form);
    }

    protected BaseNode selectRootNode()
    {
        // The form's object must implement IsInput. The dialog title is set here as a side effect,
        // so it always matches the tree that is returned.
        IsInput tsElem = (IsInput)_form.getObject();
        if (tsElem.isInput())
        {
            _title = GuiMessages.TestSuiteTreeNodeEditor_SelectInputElem;
            return Editor.getEditor().getTestSuiteInputTree().getRootNode();
        }
        _title = GuiMessages.TestSuiteTreeNodeEditor_SelectOutputElem;
        return Editor.getEditor().getTestSuiteOutputTree().getRootNode();
    }

    /**
     * The selected test suite element may not be cleared (set to null).
     */    
    protected boolean allowClear()
    {
        return false;
    }
    
}
