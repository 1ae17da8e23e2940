/*
 * Creates a new standard map as the reverse of an existing one. The first page picks the parent
 * map, and the second picks a writable location and name for the new map. At finish the inherited
 * action has already produced the new node. That node is completed through its base type and then
 * linked to the chosen parent as a reverse parent map within the same change action.
 */
package com.valtano.transform.editor;

import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.map.StandardMapNode;
import com.valtano.transform.map.StandardMapNodeImpl;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The wizard to create a new reverse map
 */
public class NewReverseMapWizard
extends NewMapWizard
implements IPageChangedListener
{
    private static final Logger _log =
        LoggerFactory.getLogger(NewReverseMapWizard.class);

    protected NodePage _parentNodePage;
    protected MapNode _parentMapNode;

    /**
     *  Constructor
     */
    public NewReverseMapWizard()
    {
        this(Editor.getEditor());
    }

    public NewReverseMapWizard(Editor editor)
    {
        super(editor, StandardMapNodeImpl.class);
        // Read at construction so that both node pages created in addPages start from the editor's
        // current selection.
        _selection = editor.getCurrentSelection();
    }

    public static NewReverseMapWizard runWizard()
    {
        Editor editor = Editor.getEditor();
        NewReverseMapWizard wizard = new NewReverseMapWizard(editor);

        // Create the wizard dialog
        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor
            .getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;
    }

    @Override
    public void addPages()
    {
        // Parent page is read-only and filtered to the Maps repository type; the node selected
        // here becomes the parent map at finish.
        _parentNodePage = new NodePage(_nodeType,
                                       64,
                                       _selection);
        _parentNodePage.setFilterReposType("Maps",
                                           false);
        _parentNodePage
            .setDescription(GuiMessages.NewReverseMapWizard_SelectMapToReverse);
        _parentNodePage.setSelection(_selection);
        addPage(_parentNodePage);

        // The new-node page allows writes because the new map is stored at the location chosen
        // here.
        _newNodePage = new NodePage(_nodeType, 160);
        _newNodePage.setAllowWrites(true);
        _newNodePage.setSelection(_selection);
        _newNodePage.setFilterReposType("Maps",
                                        true);
        addPage(_newNodePage);
        _newNodePage
            .setDescription(GuiMessages.NewReverseMapWizard_SelectDirAndNameReversed);
    }

    @Override
    protected boolean performFinishSubclass()
    {
        StandardMapNode newMapNode = (StandardMapNode)_action.getNewNode();
        // The new node is finished by its own base type node before the link is made, so the
        // reverse parent map is added to a fully created map.
        _action.getNewNode().getBaseTypeNode().finishCreateNode(_action.getNewNode());

        // For reverse maps, it has to be a StandardMapNode
        _parentMapNode = (MapNode)_parentNodePage.getSelectedNode();
        newMapNode.addReverseParentMap((StandardMapNode)_parentMapNode, _cAction);
        return true;
    }

    public NodePage getParentNodePage()
    {
        return _parentNodePage;
    }

}
