/*
 * Wizard page that offers the representation types available for a new structure and keeps the
 * chosen one in _selected. The constructor picks the default before any control exists.
 * createControl then shows either a label, when the list has one entry, or a list whose selection
 * updates _selected and whether the page is complete. getSelectedRep hands the choice to the
 * wizard.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.struct.RepTypeNode;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * New structure wizard page: the representation the new structure gets, one of the available
 * representation types. When XML is the only one it is taken without asking.
 */
public class RepSelectPage extends WizardPage
{
    protected List<BaseTypeNode>              _repTypes;
    protected org.eclipse.swt.widgets.List    _repList;
    /** XML until the user picks another */
    protected BaseTypeNode                    _selected;

    public RepSelectPage(Editor editor)
    {
        super("RepSelect");
        setTitle(GuiMessages.RepSelectPage_SelectRep);
        setDescription(GuiMessages.RepSelectPage_SelectOneRep);
        // The list comes from the runtime's type 172 cast to RepTypeNode, and the rest of the page
        // reads only this list.
        _repTypes = ((RepTypeNode)editor.getRuntime().getType(172)).getAvailableReps();
        for (BaseTypeNode type : _repTypes) {
            // Picks the type numbered 172 when it is in the list, or the only entry when there is
            // just one. With several entries and none numbered 172, _selected stays null.
            if (type.getTypeNumber() == 172 || _repTypes.size() == 1) {
                _selected = type;
            }
        }
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        if (_repTypes.size() == 1) {
            new Label(composite, SWT.NONE).setText(GuiMessages.RepSelectPage_XMLRepAuto);
        }
        else {
            _repList = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
            _repList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            for (BaseTypeNode type : _repTypes) {
                _repList.add(type.getDescription());
            }
            // When _selected is null, indexOf gives -1, which SWT's select ignores, so no row
            // starts highlighted.
            _repList.select(_repTypes.indexOf(_selected));
            _repList.addListener(SWT.Selection, e -> {
                int index = _repList.getSelectionIndex();
                // getSelectionIndex is -1 when nothing is selected, which clears _selected and
                // marks the page incomplete.
                _selected = index >= 0 ? _repTypes.get(index) : null;
                setPageComplete(_selected != null);
            });
        }
        setControl(composite);
    }

    /** The chosen representation type; null when no representation is available */
    public BaseTypeNode getSelectedRep()
    {
        return _selected;
    }
}
