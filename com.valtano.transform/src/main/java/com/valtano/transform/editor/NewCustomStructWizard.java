/*
 * Creates a structure that customizes an existing one: the user picks the parent structure, a
 * location for the new structure and a sample document. When finish runs, NewMainWizard has
 * already created the node, and performFinishSubclass then completes it. It copies every rep from
 * the parent and marks the copy of the parent's default rep as the new default. It then gives the
 * new structure a root element that inherits from the parent. Finally it drops any sample doc ref
 * made from the chosen document and creates one from the first copied rep.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create a new structure based on an existing one.
 */

public class NewCustomStructWizard extends NewStructWizard implements
        IPageChangedListener
{
    private static final Logger _log = LoggerFactory.getLogger(
            NewCustomStructWizard.class);
    
    protected NodePage          _parentNodePage;
    protected StructNode        _parentStructNode;

    public NewCustomStructWizard(Editor editor, String windowTitle)
    {
        super(editor, windowTitle);
    }

    public void addPages()
    {
        // The parent picker gets no setAllowWrites call; it only supplies the structure to copy.
        _parentNodePage = new NodePage(_nodeType, 64, _selection);
        _parentNodePage.setFilterReposType("Structures", false); //$NON-NLS-1$
        _parentNodePage.setDescription(GuiMessages.NewCustomStructWizard_SelectStructToCustomize);
        _parentNodePage.setSelection(_selection);
        addPage(_parentNodePage);

        // Don't need the default rep here since we will clone it from the
        // original
        _newNodePage = new NodePage(_nodeType, 160);
        _newNodePage.setAllowWrites(true);
        _newNodePage.setSelection(_selection);
        _newNodePage.setFilterReposType("Structures", true); //$NON-NLS-1$
        addPage(_newNodePage);
        _newNodePage.setDescription(GuiMessages.NewCustomStructWizard_SelectDir);
        
        _docSelectWizardPage = new DocImportSelectWizardPage(_editor,
                null, null, GuiMessages.NewCustomStructWizard_SelectSampleDocInstance,
                GuiMessages.NewCustomStructWizard_SelectSampleDocDesc, true, this);
        addPage(_docSelectWizardPage);
    }

    protected boolean performFinishSubclass()
    {
        _newStructNode = (StructNode)_action.getNewNode();
        _action.getNewNode().getBaseTypeNode().finishCreateNode(
                _action.getNewNode());

        // Read at finish rather than in addPages, so it reflects the user's final choice on the
        // parent page.
        _parentStructNode = (StructNode)_parentNodePage.getSelectedNode();
        // Clone all the reps from the old one to the new one
        BaseNode newRepHeader = _newStructNode.getHeader(162);
        BaseNode repHeader = _parentStructNode.getHeader(162);
        // If the parent has no reps, firstRepNode stays null and is passed on as null to
        // createDocRef.
        int len = repHeader.getChildCount();
        RepNode firstRepNode = null;
        for (int i = 0; i < len; i++) {
            RepNode repNode = (RepNode)repHeader.getChildAt(i);
            if (firstRepNode == null) {
                firstRepNode = repNode;
            }
            RepNode newRepNode = (RepNode)repNode.cloneNode(1);
            // The new node will have the same name as the old -- is this OK?
            newRepNode.nodeInsert(newRepHeader, null, -1);
            // Identity comparison: only the clone of the parent's actual default rep becomes the
            // new default.
            if (repNode == _parentStructNode.getDefaultRep()) {
                _newStructNode.setDefaultRep(newRepNode);
            }
        }

        // Create an elem for the new one, it inherits from the copyrule
        BaseTypeNode elemType = _editorApi.getRuntime().getType(167);
        // A fresh root element; its inheritance from the parent, set below, stands in for copying
        // the parent's element tree.
        ElemNode rootElem = (ElemNode)elemType.createNode();
        _newStructNode.setRootElem(rootElem);
        // Make the new one inherit from the old one
        rootElem.setInheritsFromCopyRule(31);
        rootElem.setInheritsFromWithStatus(_parentStructNode);
        // Indicate it has been modified
        rootElem.modified(0);
        
        // We remove the created sample doc ref so we can replace it
        // with the sample doc from the parent structure.
        if ((_docFile != null) || (_docResource != null)) {
          // Looked up only when a sample doc file or resource was chosen, so the ref made from it
          // is removed before the one from the first rep is added.
          DocRefNode docRef = _newStructNode.getDocRef(1, null);
          _newStructNode.removeDocRef(docRef);
        }
        
        // We create a docref with the name of the first rep (some tools
        // require a doc in order to do their work).
        createDocRef(firstRepNode);
        
        // Always reports success, so NewMainWizard goes on to run the composite action and save
        // the node.
        return true;
    }
    
    public NodePage getParentNodePage() {
        return _parentNodePage;
    }


}
