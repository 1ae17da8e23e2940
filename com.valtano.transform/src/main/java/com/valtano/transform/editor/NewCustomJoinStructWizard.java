/*
 * Builds a new structure by joining a chosen table structure to a single-row-table structure.
 * addPages creates three NodePage steps: the source structure (browsing limited to Tables folders
 * under Structures), the name and place of the new structure, and the structure to join (limited
 * to Single Row Tables). When the user leaves the first page, getNextPage records the chosen
 * structure and points the later pages at the sibling Joined Tables and Single Row Tables folders
 * when they exist. Finishing is allowed only once a join structure is chosen;
 * performFinishSubclass then has the joined structure's database combine the structures and shows
 * the result in the editor.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.gui.wizard.NodePage;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.rep.db.DatabaseRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The wizard to create a new custom JOIN only structure.
 */
public class NewCustomJoinStructWizard
    extends NewCustomStructWizard
    implements IPageChangedListener
{

    @SuppressWarnings("unused")
    private final static Logger _log = LoggerFactory.getLogger(NewCustomJoinStructWizard.class);

    /**
     * Third page, where the structure joined to the parent is picked; canFinish and
     * performFinishSubclass read its selection.
     */
    protected NodePage          _joinedNodePage;

    public NewCustomJoinStructWizard(Editor editor,
                                     String windowTitle)
    {
        super(editor, windowTitle);
    }

    /**
     * Tree filter that confines a NodePage to the Structures folder of each project and, inside
     * it, steers browsing toward folders named _dirName.
     */
    class TableFolderViewerFilter
        extends ViewerFilter
    {
        /**
         * Folder to show, set right after construction in addPages and compared by simple name,
         * not by path.
         */
        String _dirName;

        /**
         * True only for a resource named Structures whose parent is a project, so a Structures
         * folder nested deeper does not count.
         */
        private boolean isStruct(IResource res)
        {
            if (!(res.getParent() instanceof IProject))
            {
                return false;
            }

            if (res.getName().equals("Structures"))
            {
                return true;
            }

            return false;
        }

        @Override
        public boolean select(Viewer viewer,
                              Object parentElement,
                              Object element)
        {
            if (!(element instanceof IResource))
            {
                return false;
            }

            IResource res = (IResource) element;

            // Always include projects so the explorer works
            if (res instanceof Project)
            {
                return true;
            }

            // Now we only display in the structure directories
            Object o = res;
            boolean inStruct = false;
            while (!(o instanceof IProject))
            {
                if (isStruct((IResource) o))
                {
                    inStruct = true;
                    break;
                }
                o = ((IResource) o).getParent();
            }

            if (!inStruct)
            {
                return false;
            }

            if (!(parentElement instanceof IContainer))
            {
                return false;
            }

            IContainer parentContainer = (IContainer) parentElement;

            // Display the requested directory and anything directly in it
            if (res.getName().equals(_dirName)
                || parentContainer.getName().equals(_dirName))
            {
                return true;
            }

            // Do not go into any folder other than the requested folder
            // when it is present
            if (parentContainer.findMember(_dirName) != null)
            {
                return false;
            }

            // Otherwise folders stay visible so the user can descend to a level that contains
            // _dirName; plain files are hidden.
            if (res instanceof IFolder)
            {
                return true;
            }

            return false;
        }
    }

    @Override
    public void addPages()
    {
        // First page: choose the source table structure, limited to Tables folders.
        _parentNodePage = new NodePage(_nodeType, 64,
            _selection);

        TableFolderViewerFilter vf = new TableFolderViewerFilter();
        vf._dirName = "Tables";
        _parentNodePage.setFilter(vf);
        _parentNodePage.setDescription(NLS.bind(
            GuiMessages.NewCustomJoinStructWizard_SelectTables, "Structures",
            "Tables"));
        _parentNodePage
            .setTitle(GuiMessages.NewCustomJoinStructWizard_SelectFromStruct);
        _parentNodePage.setSelection(_selection);
        addPage(_parentNodePage);

        // Second page: name and place the new structure.
        _newNodePage = new NodePage(_nodeType, 160);
        _newNodePage.setFilterReposType("Structures", false);
        addPage(_newNodePage);
        _newNodePage
            .setTitle(GuiMessages.NewCustomJoinStructWizard_NewStructName);
        _newNodePage
            .setDescription(GuiMessages.NewCustomJoinStructWizard_NewStructNameDesc);

        // Third page: choose the structure to join, limited to Single Row Tables folders; unlike
        // the first page it gets no starting selection.
        _joinedNodePage = new NodePage(_nodeType, 64);
        vf = new TableFolderViewerFilter();
        vf._dirName = "Single Row Tables";
        _joinedNodePage.setFilter(vf);
        _joinedNodePage.setDescription(NLS.bind(
            GuiMessages.NewCustomJoinStructWizard_SelectSingleRowTables,
            "Structures", "Single Row Tables"));
        _joinedNodePage
            .setTitle(GuiMessages.NewCustomJoinStructWizard_JoinToStruct);

        addPage(_joinedNodePage);
    }

    @Override
    public IWizardPage getNextPage(IWizardPage page)
    {

        // If on the table select page, set up the defaults
        if (page == _parentNodePage)
        {
            BaseNode selectedNode = _parentNodePage.getSelectedNode();

            if (selectedNode instanceof StructNode)
            {
                _parentStructNode = (StructNode) selectedNode;

                // Setup default parent and file name
                DatabaseTypeNode dbType = (DatabaseTypeNode) _parentStructNode
                    .getRuntime().getType(240);

                // Both default folders are resolved against the directory holding the source
                // structure, and a folder that does not exist leaves that page's location
                // unchanged.
                IContainer dbStructRoot = dbType
                    .getStructDirFromStruct(_parentStructNode);
                IFolder startingNode = dbStructRoot.getFolder((new Path(
                    "Joined Tables")));
                if (startingNode.exists())
                {
                    _newNodePage.setContainerFullPath(startingNode
                        .getFullPath());
                }
                // Table 2 is in single rows tables always
                startingNode = dbStructRoot.getFolder((new Path(
                    "Single Row Tables")));
                if (startingNode.exists())
                {
                    _joinedNodePage.setContainerFullPath(startingNode
                        .getFullPath());
                    _joinedNodePage.setToInitialMessage();
                }
            }
        }
        return super.getNextPage(page);
    }

    @Override
    public boolean canFinish()
    {
        // Finish depends only on the join page holding a StructNode; the other pages are not
        // consulted here.
        return _joinedNodePage.getSelectedNode() instanceof StructNode;

    }

    @Override
    protected boolean performFinishSubclass()
    {
        // The inherited finish steps run first; the join setup below then uses _newStructNode and
        // _parentStructNode.
        super.performFinishSubclass();
        // Combine the parent and joined structures into the new structure
        StructNode joinedStruct = (StructNode) _joinedNodePage
            .getSelectedNode();
        // The database is found from the joined single-row structure, and that database builds the
        // combined structure and returns the join element.
        DatabaseNode dbNode = DatabaseRepNode
            .getDatabaseFromSingleTableStruct(joinedStruct);

        ElemNode joinElem = dbNode.setupCombinedJoinStruct(_newStructNode,
            _parentStructNode, joinedStruct);

        // The join element's parent is shown before the element itself, then an info message that
        // names DatabaseJoin.
        _editor.showNode(joinElem.getParentBaseNode());
        _editor.showNode(joinElem);

        _editor.showInfo(
            GuiMessages.NewCustomJoinStructWizard_FinishTitle,
            NLS.bind(GuiMessages.NewCustomJoinStructWizard_FinishMessage,
                "DatabaseJoin"));
        return true;
    }

    /**
     * Returns the first page, which is null until addPages has run.
     */
    @Override
    public NodePage getParentNodePage()
    {
        return _parentNodePage;
    }

}
