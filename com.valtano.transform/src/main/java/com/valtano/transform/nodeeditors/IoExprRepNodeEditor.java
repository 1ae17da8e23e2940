/*
 * Edits a variable that holds a representation's name, letting the user pick a child of the
 * effective rep header of the node selected in the main object editor. Names coming in are
 * resolved to nodes under _rootNode by setValueSubclass, and getValue turns the chosen node back
 * into its name. A name that arrives before setTargetObject has set _rootNode is parked in
 * _saveRepDuringInit. It is replayed once the root exists.
 */
package com.valtano.transform.nodeeditors;

import com.valtano.base.BaseNode;
import com.valtano.gui.BaseNodeEditor;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.runtime.RuntimeElemNode;

import org.eclipse.swt.widgets.Composite;

public class IoExprRepNodeEditor extends BaseNodeEditor
{
    /** This is saved up in case we get init'd in the wrong sequence */
    private String _saveRepDuringInit;

    public IoExprRepNodeEditor(Composite parent)
    {
        super(parent, null);
        _needsTargetObject = true;
        _title = GuiMessages.IoExprRepNodeEditor_SelectRep;
        _showPath = false;
    }

    protected BaseNode selectRootNode()
    {
        Editor e = Editor.getEditor();
        // Requires the selected top node to be a RuntimeElemNode; the cast fails otherwise.
        RuntimeElemNode encNode = (RuntimeElemNode)e.getCurrentMainObjectEditor()
            .getCurrentSelectedTopNode();

        // The encoding rep may be directly the rep, or it may have
        // a parent that is the rep
        _rootNode = encNode.getEffectiveRepHeader();

        return _rootNode;
    }

    public void setTargetObject(Object object)
    {
        selectRootNode();

        // Replays a name that setValueSubclass parked while _rootNode was still null, then clears
        // it so it is applied only once.
        if (_saveRepDuringInit != null)
        {
            setValueSubclass(_saveRepDuringInit);
            _saveRepDuringInit = null;
        }
    }

    /**
     * Overridden this routine so we can save the BaseNode value and put the
     * name into the text area
     */
    public void setValue(Object value)
    {
        // The name is resolved to a node first. The raw value is then written to the value model
        // as a string, or as null when the value is null.
        setValueSubclass(value);

        String stringValue = null;
        if (value != null)
        {
            stringValue = value.toString();
        }
        if (getValueModel() != null)
        {
            getValueModel().setValue(stringValue);
        }
    }

    /** Find the base node corresponding to our name */
    @Override
    public void setValueSubclass(Object value)
    {
        if (value instanceof String)
        {
            if (_rootNode == null)
            {
                // Not initialized yet - save it for later which
                // happens after setTargetObject is called
                _saveRepDuringInit = (String)value;
                // The base class gets null for now, so no node shows as selected until
                // setTargetObject resolves the parked name.
                value = null;

            }
            else
            {
                // The lookup is by child name under the rep header. A non-String value skips this
                // step and goes to the base class unchanged.
                value = _rootNode.findChildByName(value.toString());
            }
        }
        super.setValueSubclass(value);
    }

    public Object getValue()
    {
        // Return the name of the selected node since that's what the
        // variable this edits holds
        if (_baseNode != null)
        {
            return _baseNode.getName();
        }

        return null;
    }
}
