/*
 * Shows the map of the active map editor in a TreeMapper inside an Eclipse view. A workbench part
 * listener tracks which editor is active, and passes it to the drag-and-drop config. refresh()
 * then reads the MapNode from that editor and either redraws the existing input or replaces it.
 * activeEditor is shared by the listener, linkEditor/unlinkEditor and getCurrentMap. Linking an
 * editor does not redraw the tree; the view only changes when refresh() is called.
 */
package com.valtano.transform.treemapper.debug;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.editor.EditorMainObjectImpl;
import com.valtano.transform.editor.EditorMap;
import com.valtano.transform.map.MapNode;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;
import org.talend.transform.treemapper.DefaultTreeMapperPopupMenuConfig;
import org.talend.transform.treemapper.DefaultTreeMapperToolbarConfig;
import org.talend.transform.treemapper.TreeMapper;
import org.talend.transform.treemapper.TreeMapperSearchService;
import org.talend.transform.treemapper.selection.DefaultTreeMapperSelectionService;

public class TreeMapperDebugView extends ViewPart {

    private IPartListener partListener;

    /**
     * Editor this view is linked to. Only linkEditor sets it and only unlinkEditor clears it; it
     * is null while no editor is linked.
     */
    private IEditorPart activeEditor;

    private TreeMapper treeMapper;

    /**
     * Kept as a field so linkEditor and unlinkEditor can change its editor after the control is
     * built.
     */
    private TDMapperDnDConfig dndConfig;

    @Override
    public void createPartControl(Composite parent) {
        treeMapper = new TreeMapper();
        treeMapper.setConfiguration(new TDMapperConfig());
        treeMapper.setContentProvider(new TDMapperContentProvider());
        treeMapper.setSelectionService(new DefaultTreeMapperSelectionService());
        treeMapper.setToolbarConfig(new DefaultTreeMapperToolbarConfig());
        treeMapper.setSearchService(TreeMapper.Side.LEFT, new TreeMapperSearchService(treeMapper, TreeMapper.Side.LEFT));
        treeMapper.setSearchService(TreeMapper.Side.RIGHT, new TreeMapperSearchService(treeMapper, TreeMapper.Side.RIGHT));
        treeMapper.setPopupMenuConfig(new DefaultTreeMapperPopupMenuConfig());

        dndConfig = new TDMapperDnDConfig();
        treeMapper.setDndConfig(dndConfig);

        treeMapper.createControl(parent);
        // The listener is registered last. Its callbacks use dndConfig through unlinkEditor and
        // linkEditor, so both fields are already set before any event can arrive.
        initPartListener();
    }

    public void clear() {
        treeMapper.setInput(null);
    }

    /**
     * The same MapNode object is redrawn in place; a different one replaces the input. With no
     * map, the input becomes null. For example, editor A is linked, then B's map is shown: the
     * input changes from A's map to B's map.
     */
    public void refresh() {
        MapNode map = getCurrentMap();
        if (map != null) {
            Object input = treeMapper.getInput();
            // This is an identity check, so a map that is equal but a different object still goes
            // through setInput.
            if (input == map) {
                treeMapper.refresh(true, false);
            } else {
                treeMapper.setInput(map);
            }
        } else {
            clear();
        }
    }

    @Override
    public void setFocus() {
        treeMapper.setFocus();
    }

    /**
     * Returns null when the linked editor is not an EditorMainObjectImpl, or when its main node is
     * not a MapNode.
     */
    protected MapNode getCurrentMap() {
        if (activeEditor instanceof EditorMainObjectImpl) {
            EditorMainObjectImpl editor = (EditorMainObjectImpl)activeEditor;
            return getMapNode(editor);
        }
        return null;
    }

    protected MapNode getMapNode(EditorMainObjectImpl editor) {
        BaseMainNode mainNode = editor.getMainNode();
        if (mainNode instanceof MapNode) {
            return (MapNode)mainNode;
        }
        return null;
    }

    protected void initPartListener() {
        partListener = new IPartListener() {

            @Override
            public void partOpened(IWorkbenchPart part) {
                // not needed
            }

            @Override
            public void partDeactivated(IWorkbenchPart part) {
                // not needed
            }

            @Override
            public void partClosed(IWorkbenchPart part) {
                // Only closing the linked editor unlinks the view; closing any other part leaves
                // the link as it is.
                if (part instanceof IEditorPart) {
                    IEditorPart closedEditor = (IEditorPart)part;
                    if (closedEditor == activeEditor) {
                        unlinkEditor(false);
                    }
                }
            }

            @Override
            public void partBroughtToTop(IWorkbenchPart part) {
                // not needed
            }

            @Override
            public void partActivated(IWorkbenchPart part) {
                if (part instanceof IEditorPart) {
                    IEditorPart activatedEditor = (IEditorPart)part;
                    // Activating a different editor first drops the old link, so the null check
                    // below then links the new one. Reactivating the linked editor changes
                    // nothing.
                    if (activeEditor != null && activeEditor != activatedEditor) {
                        unlinkEditor(false);
                    }
                    if (activeEditor == null) {
                        linkEditor(activatedEditor);
                    }
                }
            }
        };
        getSite().getPage().addPartListener(partListener);
        linkEditor(getSite().getPage().getActiveEditor());
    }

    protected void linkEditor(IEditorPart editor) {
        activeEditor = editor;
        // Every editor becomes activeEditor, but only an EditorMap is passed to dndConfig. Through
        // the listener, dndConfig stays null for other editors because unlinkEditor ran just
        // before.
        if (activeEditor instanceof EditorMap) {
            dndConfig.setEditor((EditorMap)activeEditor);
        }
    }

    protected void unlinkEditor(boolean onDispose) {
        activeEditor = null;
        dndConfig.setEditor(null);
    }

    @Override
    public void dispose() {
        // The tree mapper is disposed before the part itself.
        treeMapper.dispose();
        getSite().getPage().removePartListener(partListener);
        super.dispose();
    }
}
