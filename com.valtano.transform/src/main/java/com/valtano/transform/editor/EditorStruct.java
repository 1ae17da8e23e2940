package com.valtano.transform.editor;

import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * The structure editor: the tree of the structure's elements on the left, the form of the selected
 * element on the right (edit or read-only display, as the preference says), the element's
 * expressions and the sample document below. A header names the default representation, whose
 * form its link shows.
 */
public class EditorStruct extends EditorNodeProps
{
    public static final String ID = "com.valtano.transform.structEditor";

    public EditorStruct()
    {
        _supportsExprs = true;
        _supportsTestDocPanel = true;
        _switchDisplayType = true;
    }

    protected Link _repLink;

    public Class getExpectedClass()
    {
        return StructNode.class;
    }

    /** 0 is the edit display, 1 the read-only display */
    @Override
    protected int getInitialDisplayType()
    {
        return (_editor.getOpenStructEditorMode() == Editor.OPEN_STRUCT_EDITABLE) ? 0 : 1;
    }

    @Override
    protected void initNodeType()
    {
        _nodeType = _editor.getRuntime().getType(167);
    }

    @Override
    protected void createComponents(Composite parent)
    {
        // An empty structure (no root element) shows how to start until the tree is clicked
        if (((StructNode)_mainNode).getRootElem() == null) {
            _initialText = GuiMessages.EditorStruct_RightClickToAddNewElem;
        }

        super.createComponents(parent);

        _treeNodes.setName(GuiMessages.EditorStruct_StuctElems);
        _treeNodes.setType(2);
        _treeNodes.setTreePopupType(_nodeType);
    }

    @Override
    protected void init()
    {
        super.init();

        ElemNode root = ((StructNode)_mainNode).getRootElem();
        _treeNodes.setRootNode(root);
        if (root != null) {
            setCurrentSelectedTopNode(root);
        }
        refresh();
    }

    /** The header, first in the top line: a click on the representation's name edits it */
    @Override
    protected void setupTopLabel()
    {
        _repLink = new Link(_topLine, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        _repLink.setLayoutData(gd);
        // the representation reads the sample document again with each changed setting
        _repLink.addListener(SWT.Selection, e -> BaseTypeNodeGuiHandler.showPropertiesDialog(getCurrentRep()));
    }

    @Override
    protected void refreshSubclass()
    {
        if (_form == null) // closed
            return;
        RepNode rep = getCurrentRep();
        String text = GuiMessages.EditorStruct_DefaultRep + (rep == null ? "" : " <a>" + rep.getName() + "</a>");
        if (((StructNode)_mainNode).isShowOnlyVisibleElems())
            text += " - " + GuiMessages.EditorStruct_ShowingOnlyVisible;
        _repLink.setText(text);
        _topLine.layout();
        super.refreshSubclass();
    }

    /** The representation the structure is read and shown with */
    @Override
    public RepNode getCurrentRep()
    {
        return ((StructNode)_mainNode).getEffectiveRep();
    }

    protected int getCapabilityCategory()
    {
        return 11;
    }
}
