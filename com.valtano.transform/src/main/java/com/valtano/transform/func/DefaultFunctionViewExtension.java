/*
 * Shows the runtime's function library as a tree of category strings, each holding its FuncNode
 * entries, and lets a function be dragged as a local selection. init must come before
 * createControl, which uses the editor, view and favorites it stores. The content provider reads
 * functions from the viewer's input library, and the label provider and popup menu both consult
 * the shared FavoriteFunctions. refresh() swaps in the library of the editor's current runtime.
 */
package com.valtano.transform.func;

import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiHandler;
import com.valtano.transform.Icons;
import com.valtano.transform.TransformImages;
import com.valtano.transform.TransformPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.part.ViewPart;

/**
 * The default pane of the Functions view: the runtime's function library by category. A function
 * is dragged (LocalSelectionTransfer, as the expression trees take drops) onto an expression or
 * map element to make a call; the popup adds or removes it from the favorites.
 */
public class DefaultFunctionViewExtension implements FunctionViewExtension
{
    /**
     * getEditorId returns this id, and FavoriteFunctions derives its preference key from it.
     * Changing the id therefore leaves any favorites stored under the old key unread.
     */
    public static final String  EDITOR_ID = "com.valtano.transform.mapEditor"; //$NON-NLS-1$

    protected GuiAppEditor      _editor;
    protected ViewPart          _funcView;
    protected FavoriteFunctions _favorites;
    protected TreeViewer        _viewer;

    public String getEditorId()
    {
        return EDITOR_ID;
    }

    public boolean isDefaultExtension()
    {
        return true;
    }

    /**
     * createControl relies on these fields, so this must be called first.
     */
    public void init(GuiAppEditor editor, ViewPart funcView, FavoriteFunctions favorites)
    {
        _editor = editor;
        _funcView = funcView;
        _favorites = favorites;
    }

    public void createControl(Composite parent)
    {
        // Single selection means getSelectedFunc's first element is the whole selection.
        _viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
        _viewer.setContentProvider(new ITreeContentProvider() {
            public Object[] getElements(Object input)
            {
                // The input is null until a runtime exists, which gives an empty tree.
                return input == null ? new Object[0] : ((FuncLibrary)input).getCategories().toArray();
            }

            public Object[] getChildren(Object parent)
            {
                // Only categories (Strings) have children; a function is a leaf. Each call scans
                // every function of the input library for a matching category.
                if (!(parent instanceof String))
                    return new Object[0];
                List<FuncNode> l = new ArrayList<>();
                for (FuncNode f : ((FuncLibrary)_viewer.getInput()).getFunctions()) {
                    if (parent.equals(f.getCategory()))
                        l.add(f);
                }
                return l.toArray();
            }

            public Object getParent(Object element)
            {
                // A function's parent is its category string, matching the elements returned by
                // getElements.
                return element instanceof FuncNode ? ((FuncNode)element).getCategory() : null;
            }

            public boolean hasChildren(Object element)
            {
                return element instanceof String;
            }
        });
        _viewer.setLabelProvider(new LabelProvider() {
            public String getText(Object element)
            {
                return element instanceof FuncNode ? ((FuncNode)element).getName() : String.valueOf(element);
            }

            public Image getImage(Object element)
            {
                // Categories get the folder icon. A favorite shows the favorite icon in place of
                // the icon its base type's GuiHandler would give.
                if (!(element instanceof FuncNode))
                    return _editor.getIconManager().getIcon(Icons.FOLDER);
                FuncNode f = (FuncNode)element;
                if (_favorites.isFavorite(f))
                    return TransformPlugin.getImage(TransformImages.FAVORITE_FUNC_KEY);
                Object h = f.getBaseTypeNode().getGuiHandler();
                return h instanceof GuiHandler ? ((GuiHandler)h).getLabelIcon(f) : null;
            }
        });
        _viewer.addDragSupport(DND.DROP_COPY, new Transfer[] { LocalSelectionTransfer.getTransfer() },
            new DragSourceAdapter() {
                public void dragStart(DragSourceEvent event)
                {
                    // Dragging starts only when a function is selected; a category cannot be
                    // dragged.
                    event.doit = getSelectedFunc() != null;
                    if (event.doit)
                        LocalSelectionTransfer.getTransfer().setSelection(_viewer.getSelection());
                }

                public void dragFinished(DragSourceEvent event)
                {
                    // The shared transfer is cleared when the drag ends, so a later drop does not
                    // see this selection.
                    LocalSelectionTransfer.getTransfer().setSelection(null);
                }
            });
        MenuManager mm = new MenuManager();
        // The menu is rebuilt on each showing, so its label matches the function's current
        // favorite state.
        mm.setRemoveAllWhenShown(true);
        mm.addMenuListener(m -> {
            FuncNode f = getSelectedFunc();
            // A category selection gets an empty menu.
            if (f == null)
                return;
            // fav is captured when the menu is built, and run() toggles from that state.
            boolean fav = _favorites.isFavorite(f);
            Action a = new Action(fav ? GuiMessages.DefaultFunctionViewExtension_RemoveFavorite
                : GuiMessages.DefaultFunctionViewExtension_AddFavorite) {
                public void run()
                {
                    if (fav)
                        _favorites.removeFavorite(f);
                    else
                        _favorites.addFavorite(f);
                    // The refresh lets the label provider switch between the favorite icon and the
                    // normal icon.
                    _viewer.refresh();
                }
            };
            a.setImageDescriptor(TransformPlugin.getImageDescriptor(
                fav ? TransformImages.REMOVE_FAVORITE_KEY : TransformImages.ADD_FAVORITE_KEY));
            m.add(a);
        });
        _viewer.getTree().setMenu(mm.createContextMenu(_viewer.getTree()));
        // Makes the tree's selection the view's selection for the workbench.
        _funcView.getSite().setSelectionProvider(_viewer);
        // Loads the library for the current runtime, if there is one.
        refresh();
    }

    protected FuncNode getSelectedFunc()
    {
        Object o = _viewer.getStructuredSelection().getFirstElement();
        return o instanceof FuncNode ? (FuncNode)o : null;
    }

    public Control getControl()
    {
        return _viewer.getControl();
    }

    public TreeViewer getTreeViewer()
    {
        return _viewer;
    }

    public void extensionShown()
    {
        refresh();
    }

    public void extensionHidden()
    {
    }

    /** Shows the library of the editor's current runtime (there is none before a workspace opens). */
    public void refresh()
    {
        // With no runtime, the input becomes null and the tree is empty.
        FuncLibrary lib = _editor.getRuntime() == null ? null : FuncLibrary.get(_editor.getRuntime());
        // The same library object only needs a refresh to pick up changed functions; a different
        // object needs setInput.
        if (_viewer.getInput() != lib)
            _viewer.setInput(lib);
        else
            _viewer.refresh();
    }

    /** Shows the library again: the workspace may have opened, user functions come or changed. */
    public void setFocus()
    {
        refresh();
        _viewer.getControl().setFocus();
    }

    public void dispose()
    {
        _viewer.getControl().dispose();
    }
}
