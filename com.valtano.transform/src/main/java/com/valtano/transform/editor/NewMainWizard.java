/*
 * Base wizard that creates one main repository node of a given runtime type, using a single
 * NodePage for the name and location. performFinish builds the node through the type's create
 * action and wraps that action in a TreeActionComposite. Subclasses then add work in
 * performFinishSubclass, after which the composite runs, the node is saved and finishCreateNode is
 * called. If the subclass step returns false, onPerformFinishNok undoes the composite. Subclasses
 * pick the type code and may set _nodeClass, a custom title or message, or extra pages.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.PasteException;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.eclipse.ScrollingWizardDialog;
import com.valtano.gui.wizard.NodePage;
import com.valtano.gui.wizard.PrevPageTrackingWizard;
import com.valtano.transform.EditorApi;
import com.valtano.util.Util;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewMainWizard extends PrevPageTrackingWizard implements
        IPageChangedListener, INewWizard
{
    private static final Logger _log        = LoggerFactory.getLogger(NewMainWizard.class);

    
    /**
     * Extra veto on finishing; this class never clears it, so by default only the pages decide.
     */
    protected boolean               _canFinish;

    protected BaseTypeNode          _nodeType;

    protected NodePage              _newNodePage;
    protected EditorApi             _editorApi;
    protected Editor                _editor;
    protected TreeActionComposite   _cAction;
    protected TreeAction            _action;
    /**
     * Concrete node class passed to createMainNodeAction; null unless a subclass or caller sets
     * it.
     */
    protected Class                 _nodeClass;
    protected BaseMainNode          _createdNode;
    /**
     * When set, these override the node page's title and message each time the page title is read.
     */
    protected String                _customTitle;
    protected String                _customMessage;

    public NewMainWizard(Editor editor, String windowTitle, int type)
    {
        _editor = editor;
        _editorApi = _editor.getEditorApi();
        // The default title below needs _nodeType, so the type is looked up first.
        _nodeType = _editor.getRuntime().getType(type);

        _canFinish = true;

        if (windowTitle == null) {
            windowTitle = NLS.bind(GuiMessages.NewMainWizard_NewSpace, _nodeType.getName());
        }
        // Use the editor's current selection
        _selection = editor.getCurrentSelection();
        setWindowTitle(windowTitle);
    }
    
    
    /**
     * Opens without blocking, so the returned wizard may still be running and getCreatedNode may
     * not be set yet.
     */
    public static PrevPageTrackingWizard runNewMain(Editor editor, int type) {
        NewMainWizard wizard = new NewMainWizard(editor, null, type);
        ScrollingWizardDialog dialog = new ScrollingWizardDialog(editor.getShell(), wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return wizard;        
    }

    @Override
    public void createPageControls(Composite parent)
    {
        super.createPageControls(parent);
        ((IPageChangeProvider)getContainer()).addPageChangedListener(this);
    }

    public void addPages()
    {
        // The page is created only once, so a repeated addPages call adds no duplicate; the
        // settings below are still reapplied on every call.
        if (_newNodePage == null) {
          _newNodePage = new NodePage(_nodeType, 160) {
            public String getTitle()
            {
              // Sets the message as a side effect of getTitle, so the custom message replaces the
              // page's own whenever the title is refreshed.
              if (_customMessage != null) {
                setPreferredMessage(_customMessage);
                setMessage(_customMessage);
              }
              if (_customTitle != null) {
                return _customTitle;
              }
              return super.getTitle();
            }
          };
          
            addPage(_newNodePage);
        }

        _newNodePage.setSelection(_selection);
        _newNodePage.setAllowWrites(true);
        _newNodePage.setFilterReposType(_nodeType.getRepositoryType(), true);
        
        // Projects are not allowed as a location
        _newNodePage.setAllowProjects(false);
    }

    public boolean canFinish()
    {
        if (!super.canFinish() || !_canFinish) {
            return false;
        }
        return true;
    }

    public TreeAction createReposNode(NodePage nodePage, String actionTitle)
    {
        // objName is the resource name typed on the page, and nodePath is the chosen container.
        String objName = nodePage.getResource();
        IPath nodePath = nodePage.getContainerFullPath();

        try {
            TreeAction action = _nodeType.createMainNodeAction(nodePath,
                    _nodeClass, objName, actionTitle);
            action.doAction();
            // Stored in a field because performFinish tests _createdNode rather than the returned
            // action.
            _createdNode = (BaseMainNode)action.getNewNode();
            return action;
        }
        catch (PasteException e) {
            _log.error(e.getMessage(), e);
            nodePage.setErrorMessage(e.getMessage());
            return null;
        }
        catch (Exception ex) {
            Util.impossible(ex);
            return null;
        }
    }

    public boolean performFinish()
    {
        String actionTitle = NLS.bind(GuiMessages.NewMainWizard_CreateMain, _nodeType
                .getName()) + " " + _newNodePage.getResource(); //$NON-NLS-1$

        // Create the main node
        _action = createReposNode(_newNodePage, actionTitle);
        // With no node created, finish returns false, so the dialog stays open without doing the
        // subclass work.
        if (_createdNode == null) {
            return false;
        }

        // Create the wrapper, which adds in other activity
        _cAction = new TreeActionComposite(getWindowTitle(), _nodeType
                .getRuntime().getEditor());
        // The create action has already run in createReposNode; adding it makes the composite hold
        // it alongside the subclass's work.
        _cAction.add(_action);

        if (performFinishSubclass()) {
            _cAction.doAction();
            _createdNode.doSave(0);
            finishCreateAction();
            return true;
        }

        // On subclass failure, the result comes from onPerformFinishNok, which here undoes and
        // then returns true.
        return onPerformFinishNok();
    }
    
    /**
     * Subclasses can handle failure of the subclass in whatever
     * way is appropriate
     */
    protected boolean onPerformFinishNok() {      
      // Returning true closes the wizard after the undo; an undo failure is logged and rethrown as
      // an unchecked exception.
      try {
        _cAction.undo(null, null);
        return true;
      }
      catch (ExecutionException e) {
          _log.error(e.getMessage(), e);
          throw new RuntimeException(e);
      }
    }

    protected void finishCreateAction()
    {
        _editor.showNode(_createdNode, 0);
        _action.getNewNode().getBaseTypeNode().finishCreateNode(
                _action.getNewNode());
    }

    /**
     * Hook that runs after the node exists but before the composite runs; returning false routes
     * to onPerformFinishNok.
     */
    protected boolean performFinishSubclass()
    {
        return true;
    }

    /**
     * Choose the page to go to, given the current page.
     */
    public IWizardPage pageForward(IWizardPage currentPage)
    {
        return null; // default is fine
    }

    /**
     * Choose the page to go to, going backward from the current page
     */
    public IWizardPage pageBackward(IWizardPage currentPage)
    {
        return null; // default is fine
    }

    public NodePage getNewNodePage()
    {
        return _newNodePage;
    }

    public BaseMainNode getCreatedNode()
    {
        return _createdNode;
    }
}
