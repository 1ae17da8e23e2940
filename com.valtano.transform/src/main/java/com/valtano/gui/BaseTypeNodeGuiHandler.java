package com.valtano.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.NodeTypeManager;
import com.valtano.base.PasteException;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeActionComposite;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionInfo;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISources;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The GUI handler of a node type (the default one of every type, subclassed per type): the popup
 * menu of its nodes (built in groups by the initPopup* hooks), their label font, icon and colour,
 * double click, and the global commands of the type, installed once through {@link DynamicHandler}s
 * ({@link #globalInit(AppPartActions)}) and enabled for the selected node ({@link #nodeInit}).
 */
public class BaseTypeNodeGuiHandler implements GuiHandler
{
    /** The popup groups, in menu order. */
    public static final String[]                      GROUPS       = { "group.new", "group.open",
            "group.openWith", "group.edit", "group.show", "group.port", "additions",
            "group.properties" };

    /** The handlers of every type (set up by setupAllTypesFinish). */
    protected static List<BaseTypeNodeGuiHandler>     _allHandlers = new ArrayList<>();
    /** The installed command handlers by command id. */
    protected static Map<String, DynamicHandler>      _commandHandlers = new HashMap<>();

    /** The tree type of a structure's element tree, where nodes are added by hand. */
    public static final int                           ELEMENT_TREE = 2;
    /** The tree type of the test cases of a map element, whose nodes no editor pane shows. */
    public static final int                           TEST_CASE_TREE = 9;
    /** The tree type of an expression (map element value, condition ...): its function calls' forms. */
    public static final int                           EXPRESSION_TREE = 6;
    /** The workbench's Delete command, run on the current node. */
    public static final String                        DELETE       = "org.eclipse.ui.edit.delete";
    /** The workbench's Cut, Copy and Paste commands, run on the current node. */
    public static final String                        CUT          = "org.eclipse.ui.edit.cut";
    public static final String                        COPY         = "org.eclipse.ui.edit.copy";
    public static final String                        PASTE        = "org.eclipse.ui.edit.paste";

    protected BaseTypeNode                            _typeNode;
    protected IMenuManager                            _popup;
    protected Font                                    _baseFont;
    protected AppPartActions                          _partActions;
    protected GuiTree                                 _currentTree;
    /** True when the clipboard may be pasted onto the current node. */
    protected boolean                                 _pasteEnabled;

    public BaseTypeNodeGuiHandler(BaseTypeNode typeNode)
    {
        _typeNode = typeNode;
    }

    /** Gives every type the default handler; per-type handlers are set after this. */
    public static void setupAllTypes(NodeTypeManager types)
    {
        for (Iterator<BaseTypeNode> it = types.getAllTypes(); it.hasNext();)
            it.next().setGuiHandlerClass(BaseTypeNodeGuiHandler.class);
    }

    /** Makes the handler of every type, for {@link #globalInitAll(AppPartActions)}. */
    public static void setupAllTypesFinish(NodeTypeManager types)
    {
        _allHandlers.clear();
        for (Iterator<BaseTypeNode> it = types.getAllTypes(); it.hasNext();) {
            Object h = it.next().getGuiHandler();
            if (h instanceof BaseTypeNodeGuiHandler)
                _allHandlers.add((BaseTypeNodeGuiHandler)h);
        }
    }

    /** Installs the global commands of every type (once the workbench runs). */
    public static void globalInitAll(AppPartActions partActions)
    {
        for (BaseTypeNodeGuiHandler h : _allHandlers) {
            h._partActions = partActions;
            h.globalInit(partActions);
        }
        resetAll();
    }

    /** Disables every command installed by the types (nothing selected). */
    public static void resetAll()
    {
        for (DynamicHandler h : _commandHandlers.values())
            h.setEnabled(false);
    }

    /**
     * Installs the command handlers of the type (subclasses); the base installs Delete, Cut, Copy
     * and Paste once.
     */
    public void globalInit(final AppPartActions partActions)
    {
        _partActions = partActions;
        if (_commandHandlers.containsKey(DELETE) || !PlatformUI.isWorkbenchRunning())
            return;
        activateEditHandler(DELETE, "Delete ", partActions);
        activateEditHandler(CUT, "Cut ", partActions);
        activateEditHandler(COPY, null, partActions);
        activateEditHandler(PASTE, "Paste ", partActions);
    }

    /** Activates the handler of the workbench edit command <code>id</code> (see editHandler). */
    protected void activateEditHandler(String id, String label, AppPartActions partActions)
    {
        DynamicHandler h = editHandler(id, label, partActions);
        PlatformUI.getWorkbench().getService(IHandlerService.class).activateHandler(id, h,
                new Expression() {
                    // only in the workbench window: dialogs keep their own commands
                    public EvaluationResult evaluate(IEvaluationContext c)
                    {
                        return EvaluationResult.valueOf(c.getVariable(ISources.ACTIVE_SHELL_NAME) == c
                                .getVariable(ISources.ACTIVE_WORKBENCH_WINDOW_SHELL_NAME));
                    }

                    public void collectExpressionInfo(ExpressionInfo info)
                    {
                        info.addVariableNameAccess(ISources.ACTIVE_SHELL_NAME);
                        info.addVariableNameAccess(ISources.ACTIVE_WORKBENCH_WINDOW_SHELL_NAME);
                    }
                });
        _commandHandlers.put(id, h);
    }

    /**
     * The handler of the workbench edit command <code>id</code> on the current node (one undoable
     * edit named <code>label</code> + the node's name). It is handled only while its node tree has
     * the focus, or no control has it (the window lost it), else a text field keeps its own key.
     */
    protected DynamicHandler editHandler(final String id, final String label,
            final AppPartActions partActions)
    {
        return new DynamicHandler() {
            public boolean isHandled()
            {
                GuiTree tree = partActions.getCurrentTree();
                if (tree == null || !tree.isControlOkToUse())
                    return false;
                Control focus = tree.getSwtTree().getDisplay().getFocusControl();
                return focus == null || focus == tree.getSwtTree();
            }

            // a cut deletes: it is enabled where the type allows Delete
            public boolean isEnabled()
            {
                return (id.equals(CUT) ? _commandHandlers.get(DELETE).isEnabled() : super.isEnabled())
                        && isHandled();
            }

            public Object execute(ExecutionEvent event)
            {
                BaseNode node = partActions.getCurrentNode();
                BaseNode clip = BaseNodeImpl.getClipboard();
                if (id.equals(COPY) && node instanceof BaseNodeImpl)
                    ((BaseNodeImpl)node).doCopy();
                else if (node != null && (clip != null || !id.equals(PASTE))) {
                    TreeActionComposite action = new TreeActionComposite(label + (id.equals(PASTE)
                            ? clip : node).getName(), node.getBaseTypeNode().getEditor());
                    try {
                        if (id.equals(CUT))
                            node.doCut(partActions.getCurrentTree(), action);
                        else if (id.equals(PASTE))
                            node.doPaste(partActions.getCurrentTree(), clip, 0, -1, null, action);
                        else
                            node.doDelete(action);
                        action.doAction();
                    }
                    catch (PasteException e) {
                        if (!e.isShowUser())
                            throw e;
                        getEditor().showError(e.getMessage());
                    }
                }
                // the commands follow the changed clipboard and tree
                partActions.setupActions(partActions.getCurrentPart());
                return null;
            }
        };
    }

    /**
     * <code>node</code> is now selected (in <code>tree</code>, null for the navigator): the
     * commands are disabled, then enabled as they apply to the node.
     */
    public void nodeInit(AppPartActions partActions, BaseNode node, GuiTree tree,
            boolean multiSelect)
    {
        _partActions = partActions;
        _currentTree = tree;
        resetAllCommands();
        if (node == null)
            return;
        setCommandEnabled(DELETE, tree != null && canWrite(node)
                && node.getParentBaseNode() != null);
        setCommandEnabled(COPY, node instanceof BaseNodeImpl);
        nodeInitSubclass(partActions, node, tree, multiSelect);
        BaseNode clip = BaseNodeImpl.getClipboard();
        setupBothPasteActions(node, tree, clip == null ? Collections.<BaseNode>emptyList()
                : Collections.singletonList(clip));
    }

    protected void resetAllCommands()
    {
        resetAll();
        _pasteEnabled = false;
    }

    /** Enables what applies to <code>node</code> (subclasses add their commands and actions). */
    protected void nodeInitSubclass(AppPartActions partActions, BaseNode node, GuiTree tree,
            boolean multiSelect)
    {
        _currentTree = tree;
    }

    /** Decides whether <code>sources</code> may be pasted onto <code>node</code>. */
    protected void setupBothPasteActions(BaseNode node, GuiTree tree, List<BaseNode> sources)
    {
        _pasteEnabled = canPaste(node, tree, sources);
        setCommandEnabled(PASTE, _pasteEnabled);
    }

    protected boolean canPaste(BaseNode node, GuiTree tree, List<BaseNode> sources)
    {
        return node != null && sources != null && !sources.isEmpty() && canWrite(node);
    }

    /** The current node may be written; with none selected, the current tree's root (e.g. an empty list). */
    public boolean canWrite()
    {
        BaseNode node = getCurrentNode();
        return canWrite(node != null || _currentTree == null ? node : _currentTree.getRootNode());
    }

    /** False for no node and for nodes of read-only projects. */
    protected boolean canWrite(BaseNode node)
    {
        return node != null && (node.getProjectNode() == null
                || !ResourceHelper.isReadOnly(node.getProjectNode()));
    }

    // ---------------------------------------------------------------- commands

    public Command getCommand(String id)
    {
        return PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(id);
    }

    public void setCommandHandler(Command command, DynamicHandler handler)
    {
        command.setHandler(handler);
        _commandHandlers.put(command.getId(), handler);
    }

    public void setCommandEnabled(String id, boolean enabled)
    {
        DynamicHandler h = _commandHandlers.get(id);
        if (h != null)
            h.setEnabled(enabled);
    }

    public boolean isCommandEnabled(String id)
    {
        DynamicHandler h = _commandHandlers.get(id);
        return h != null && h.isEnabled();
    }

    // ---------------------------------------------------------------- current context

    public BaseNode getCurrentNode()
    {
        if (_currentTree != null && _currentTree.isControlOkToUse())
            return _currentTree.getSelectedNode();
        return _partActions == null ? null : _partActions.getCurrentNode();
    }

    public GuiTree getCurrentTree()
    {
        return _currentTree;
    }

    public ISelection getCurrentSelection()
    {
        if (_currentTree != null && _currentTree.isControlOkToUse())
            return _currentTree.getTreeViewer().getSelection();
        return _partActions == null ? null : _partActions.getCurrentSelection();
    }

    /** The file of the current node's main node, or the file selected in the navigator. */
    public IFile getCurrentFile()
    {
        BaseNode node = getCurrentNode();
        if (node != null && node.getMainNode() != null)
            return node.getMainNode().getResource();
        ISelection sel = getCurrentSelection();
        if (sel instanceof IStructuredSelection) {
            IResource r = ResourceHelper.getResourceFromSelection(((IStructuredSelection)sel)
                    .getFirstElement());
            if (r instanceof IFile)
                return (IFile)r;
        }
        return null;
    }

    public IWorkbenchPart getCurrentPart()
    {
        return _partActions == null ? null : _partActions.getCurrentPart();
    }

    public GuiAppEditor getEditor()
    {
        return (GuiAppEditor)_typeNode.getEditor();
    }

    // ---------------------------------------------------------------- popup

    public void initPopup(IMenuManager mm, GuiTree tree, boolean standardItemsPresent)
    {
        _popup = mm;
        _currentTree = tree;
        for (String g : GROUPS)
            mm.add(g.equals("additions") ? new Separator(g) : new GroupMarker(g));
        initPopupTop();
        initPopupGoto();
        if (standardItemsPresent)
            initPopupCcp();
        initPopupSaveDelete();
        initPopupShow();
        initPopupPort();
        initPopupSubclass();
        initPopupProperties();
    }

    /**
     * "Properties..." (group.properties) on a node of the test case tree (e.g. a test case value)
     * or of an expression tree (e.g. the form of a MapValues call):
     * the form of its type in a dialog, whose OK writes the values into the node (undoable).
     */
    protected void initPopupProperties()
    {
        final BaseNode node = getCurrentNode();
        if (node == null || _currentTree == null || _currentTree.getType() != TEST_CASE_TREE
                && _currentTree.getType() != EXPRESSION_TREE
                || !canWrite(node) || !(node.getBaseTypeNode().getForm() instanceof AbstractForm))
            return;
        _popup.appendToGroup("group.properties", new Action(Messages.BaseTypeNodeGuiHandler_Properties) {
            public void run()
            {
                showPropertiesDialog(node);
            }
        });
    }

    /** The node's form in the dialog of initPopupProperties; returns Window.OK or CANCEL. */
    public static int showPropertiesDialog(final BaseNode node)
    {
        final PropertySheet sheet = PropertySheet.getPropertySheet(node, true);
        return ((GuiAppEditor)node.getBaseTypeNode().getEditor()).showCompositeDialog(new CompositeDialogPanel() {
            public Composite getControl(Composite parent)
            {
                return sheet.getPanel(parent, 0);
            }

            public boolean needsSave()
            {
                return true;
            }

            public void doSave(int type)
            {
                sheet.commitResult(true);
            }

            public void dispose()
            {
            }

            public void setDialog(CompositeDialog dialog)
            {
            }
        }, node.getBaseTypeNode().getName() + ": " + node.getName(), 0, null, IDialogConstants.CANCEL_LABEL, true);
    }

    /** Items at the top (group.new): new nodes of the type in a structure's element tree. */
    protected void initPopupTop()
    {
        if (_currentTree instanceof TreeImpl && _currentTree.getType() == ELEMENT_TREE)
            initPopupNewNodes((TreeImpl)_currentTree);
    }

    /**
     * A root while the tree has none, else a child of the selected node and a sibling before and
     * after it; each item is one undoable insertion.
     */
    protected void initPopupNewNodes(TreeImpl tree)
    {
        BaseNode node = getCurrentNode();
        if (node == null) {
            if (tree.getRootNode() == null && tree._mainNode != null && canWrite(tree._mainNode))
                addNewNodeItem(tree, Messages.BaseTypeNodeGuiHandler_NewRoot, tree._mainNode, -1);
            return;
        }
        if (node.getBaseTypeNode() != _typeNode || !canWrite(node))
            return;
        addNewNodeItem(tree, Messages.BaseTypeNodeGuiHandler_NewChild, node, -1);
        BaseNode parent = node.getParentBaseNode();
        if (parent == null)
            return;
        int index = 0;
        while (parent.getChildAt(index) != node)
            index++;
        addNewNodeItem(tree, Messages.BaseTypeNodeGuiHandler_NewBefore, parent, index);
        addNewNodeItem(tree, Messages.BaseTypeNodeGuiHandler_NewAfter, parent, index + 1);
    }

    protected void addNewNodeItem(final TreeImpl tree, String text, final BaseNode parent,
            final int index)
    {
        _popup.appendToGroup("group.new", new Action(NLS.bind(text, _typeNode.getName())) {
            public void run()
            {
                String base = _typeNode.getName().replace(" ", "").toLowerCase();
                String name = base;
                for (int i = 1; parent.findChildByName(name) != null; i++)
                    name = base + i;
                _typeNode.createChildNode(tree, parent, index, name, 0, true).doAction();
            }
        });
    }

    /** Opening: a main node shown outside its editor gets "Open". */
    protected void initPopupGoto()
    {
        final BaseNode node = getCurrentNode();
        if (node instanceof BaseMainNode && _currentTree == null)
            _popup.appendToGroup("group.open", new Action(Messages.BaseTypeNodeGuiHandler_Open) {
                public void run()
                {
                    getEditor().showNode(node, 0);
                }
            });
    }

    /** Cut, copy, paste and delete of the workbench (group.edit). */
    protected void initPopupCcp()
    {
        BaseNode node = getCurrentNode();
        if (node == null)
            return;
        boolean write = canWrite(node) && node.getParentBaseNode() != null;
        addEditItem("org.eclipse.ui.edit.cut", write);
        addEditItem("org.eclipse.ui.edit.copy", true);
        addEditItem("org.eclipse.ui.edit.paste", _pasteEnabled || BaseNodeImpl
                .getClipboard() != null && canWrite(node));
        addEditItem("org.eclipse.ui.edit.delete", write);
    }

    protected void addEditItem(String commandId, boolean show)
    {
        IContributionItem item = show ? getEditor().getContributionItem(commandId) : null;
        if (item != null)
            _popup.appendToGroup("group.edit", item);
    }

    /** Items in additions, before the rest (subclasses). */
    protected void initPopupSaveDelete()
    {
    }

    /** Items showing the node elsewhere (subclasses). */
    protected void initPopupShow()
    {
    }

    /** Import and export items (subclasses). */
    protected void initPopupPort()
    {
    }

    /** Items of the type (subclasses). */
    protected void initPopupSubclass()
    {
    }

    /**
     * Inserts <code>item</code> after the item <code>afterId</code> of <code>mm</code>, or at
     * the end of <code>groupId</code> when there is no such item.
     */
    protected void insertAfter(IMenuManager mm, Object unused, String afterId, String groupId,
            IContributionItem item)
    {
        if (item == null)
            return;
        if (mm.find(afterId) != null)
            mm.insertAfter(afterId, item);
        else
            mm.appendToGroup(groupId, item);
    }

    /** Adds a separator when items were added since <code>prevLen</code>; returns the new count. */
    protected int conditionalSeparator(int prevLen)
    {
        if (_popup.getItems().length > prevLen)
            _popup.add(new Separator());
        return _popup.getItems().length;
    }

    // ---------------------------------------------------------------- labels and input

    protected void initFonts()
    {
        if (_baseFont == null)
            _baseFont = Display.getDefault().getSystemFont();
    }

    public Font getLabelFont(BaseNode node)
    {
        initFonts();
        return _baseFont;
    }

    /** The tree's own colour (null). */
    public Color getLabelForegroundColor(BaseNode node)
    {
        return null;
    }

    public Image getLabelIcon(BaseNode node)
    {
        return getIcon();
    }

    /** The workbench image of a file for main node types, of an element for the others. */
    public Image getIcon()
    {
        if (!PlatformUI.isWorkbenchRunning())
            return null;
        return PlatformUI.getWorkbench().getSharedImages().getImage(_typeNode.isMainNode()
                ? ISharedImages.IMG_OBJ_FILE : ISharedImages.IMG_OBJ_ELEMENT);
    }

    /** A main node (or any node outside a tree) is opened; in a tree the node is expanded or collapsed. */
    public void doDoubleClick(IBaseTree tree, BaseNode node)
    {
        if (node == null)
            return;
        if (tree instanceof GuiTree && !(node instanceof BaseMainNode)) {
            GuiTree t = (GuiTree)tree;
            t.getTreeViewer().setExpandedState(node, !t.getTreeViewer().getExpandedState(node));
        }
        else {
            getEditor().showNode(node, 0);
        }
    }
}
