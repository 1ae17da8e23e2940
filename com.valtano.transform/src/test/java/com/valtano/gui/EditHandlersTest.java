/*
 * Runs the Edit commands made by BaseTypeNodeGuiHandler.editHandler against an AppPartActions
 * whose current node, and in one test current tree, is chosen by the test, so no workbench is
 * needed. Copy takes the node current at that moment, while Paste acts on whichever node is
 * current when it runs. Pastes and cuts are recorded in the editor's operation history under
 * _context, so undo restores the tree. Trees are built with elem and read back with kids, and stub
 * and part build reflective proxies for the workbench objects that AppPartActions asks about.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.jupiter.api.AfterEach;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfEnvironmentVariable;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapTypes;
import com.valtano.transform.map.StandardMapNodeImpl;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

/** Cut, Copy and Paste of the window (its Edit menu and keys) on the element selected in a tree. */
class EditHandlersTest
{
    /**
     * One undo context shared by the editors' overrides and the history calls; undo, redo and the
     * label checks only see operations recorded under it.
     */
    final IUndoContext _context = new ObjectUndoContext(this);

    /**
     * AppEditorImpl and BaseNodeImpl keep static test state, such as the errors one test below
     * checks, and it is cleared between tests.
     */
    @AfterEach
    void reset()
    {
        AppEditorImpl.resetTest();
        BaseNodeImpl.resetTest();
    }

    @Test
    void copiedAndCutElementsArePastedUnderTheSelectedOneAndUndone() throws Exception
    {
        // The stock TestEditor returns a null undo context; this one returns _context and leaves
        // undo enabled, so cut and paste land in the history.
        AppEditorImplTest.TestEditor editor = new AppEditorImplTest.TestEditor() {
            public IUndoContext getCurrentUndoContext() { return _context; }
            public boolean isIgnoreUndoRedo() { return false; }
        };
        AppRuntimeImpl rt = new AppRuntimeImpl(editor, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        ElemNode order = elem(rt, "order", null), line = elem(rt, "line", order);
        ElemNode sku = elem(rt, "sku", line), qty = elem(rt, "qty", line);
        ((StructNodeImpl)rt.getType(150).createNode()).setRootElem(order);
        List<BaseNode> current = new ArrayList<>();
        // getCurrentNode reads the one-slot list, so the test chooses the node each command works
        // on by setting current[0].
        AppPartActions partActions = new AppPartActions(editor) {
            public BaseNode getCurrentNode() { return current.get(0); }
        };
        BaseTypeNodeGuiHandler h = new BaseTypeNodeGuiHandler(rt.getType(167));

        current.add(sku);
        // Copy takes sku. Pasting with line current appends a copy of sku as line's last child,
        // giving sku, qty, sku, and one undo takes the copy out again.
        h.editHandler(BaseTypeNodeGuiHandler.COPY, null, partActions).execute(null);
        current.set(0, line);
        h.editHandler(BaseTypeNodeGuiHandler.PASTE, "Paste ", partActions).execute(null);
        assertEquals("[sku, qty, sku]", kids(line));
        editor.getOperationHistory().undo(_context, null, null);
        assertEquals("[sku, qty]", kids(line));

        current.set(0, qty);
        // Cut removes qty from line at once. Pasting with order current moves it under order after
        // line, labelled with the prefix given to editHandler plus the node's name, here Paste
        // qty. The first undo takes back the paste and the second the cut, so qty returns to line
        // after sku.
        h.editHandler(BaseTypeNodeGuiHandler.CUT, "Cut ", partActions).execute(null);
        assertEquals("[sku]", kids(line));
        current.set(0, order);
        h.editHandler(BaseTypeNodeGuiHandler.PASTE, "Paste ", partActions).execute(null);
        assertEquals("[line, qty]", kids(order));
        assertEquals("Paste qty", editor.getOperationHistory().getUndoOperation(_context).getLabel());
        editor.getOperationHistory().undo(_context, null, null);
        editor.getOperationHistory().undo(_context, null, null);
        assertEquals("[line]", kids(order));
        assertEquals("[sku, qty]", kids(line));
    }

    /**
     * An input element copied and pasted on an output element is mapped there, shown at once and
     * undone as one edit; an output element pasted on an input element is refused and adds no edit.
     */
    @Test
    void copiedInputElementPastedOnAnOutputElementIsMapped() throws Exception
    {
        // Records each node the editor redisplays, showing that the mapped output element is
        // refreshed exactly once by the paste.
        List<BaseNode> shown = new ArrayList<>();
        Editor editor = new Editor() {
            public void refreshEditorSelectedNode(BaseNode node) { shown.add(node); }
            public IUndoContext getCurrentUndoContext() { return _context; }
            public boolean isIgnoreUndoRedo() { return false; }
        };
        AppRuntimeImpl rt = new AppRuntimeImpl(editor, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        FuncLibrary.addTypes(rt, rt.getNodeTypeManager());
        MapTypes.addTypes(rt, rt.getNodeTypeManager());
        // The map needs the function and map types besides the structure types. The input and
        // output structures each get order/sku, and the map mirrors them in its own input and
        // output element trees.
        StandardMapNodeImpl map = (StandardMapNodeImpl)rt.getType(190).createNode();
        StructNodeImpl in = (StructNodeImpl)rt.getType(150).createNode(), out = (StructNodeImpl)rt.getType(150).createNode();
        in.setRootElem(elem(rt, "order", null));
        out.setRootElem(elem(rt, "order", null));
        elem(rt, "sku", in.getRootElem());
        elem(rt, "sku", out.getRootElem());
        map.setInputStruct(in);
        map.setOutputStruct(out);
        // findChildByPath resolves the same identifying path in each tree, reaching the map
        // elements that mirror each structure's sku.
        MapElemNode from = (MapElemNode)map.getInputMapElem().findChildByPath("order/sku");
        MapElemNode to = (MapElemNode)map.getOutputMapElem().findChildByPath("order/sku");
        List<BaseNode> current = new ArrayList<>(List.of(from));
        AppPartActions partActions = new AppPartActions(editor) {
            public BaseNode getCurrentNode() { return current.get(0); }
        };
        BaseTypeNodeGuiHandler h = new BaseTypeNodeGuiHandler(rt.getType(200));

        h.editHandler(BaseTypeNodeGuiHandler.COPY, null, partActions).execute(null);
        current.set(0, to);
        h.editHandler(BaseTypeNodeGuiHandler.PASTE, "Paste ", partActions).execute(null);
        // Pasting the input sku on the output sku gives the output element an expression referring
        // to in:order/sku. Undo clears that expression to empty text again.
        assertEquals("{in:order/sku}", to.getExprText(6));
        assertEquals(List.of(to), shown);
        editor.getOperationHistory().undo(_context, null, null);
        assertEquals("", to.getExprText(6));

        // Copy now takes the output sku, still current from the paste. Pasting it on the input sku
        // is refused with an error and records no operation, so nothing is left to undo while the
        // earlier undone paste still waits to be redone.
        h.editHandler(BaseTypeNodeGuiHandler.COPY, null, partActions).execute(null);
        current.set(0, from);
        h.editHandler(BaseTypeNodeGuiHandler.PASTE, "Paste ", partActions).execute(null);
        assertTrue(AppEditorImpl._testErrors.contains("Expressions belong to output elements"));
        assertFalse(editor.getOperationHistory().canUndo(_context));
        assertEquals("Paste sku", editor.getOperationHistory().getRedoOperation(_context).getLabel());
    }

    /**
     * Back in the map editor (its element still selected), the Functions view, told of that
     * activation, sets up its actions too: the editor's element stays current for Copy and Paste.
     */
    @Test
    void anotherPartToldOfTheActivationLeavesTheActivePartsElementCurrent()
    {
        // Both parts share a page whose active part is read from active[0]; the map part's
        // selection holds town and the view's is empty. setupActions runs for the map and then for
        // the view, as when the view is told of the map's activation, and the map must remain the
        // current part with town as the current node.
        AppEditorImplTest.TestEditor editor = new AppEditorImplTest.TestEditor();
        AppRuntimeImpl rt = new AppRuntimeImpl(editor, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        ElemNode town = elem(rt, "town", null);
        IWorkbenchPart[] active = new IWorkbenchPart[1];
        // stub returns the array's first slot at call time, so setting active[0] afterwards still
        // changes what the page reports.
        IWorkbenchPage page = stub(IWorkbenchPage.class, Map.of("getActivePart", active));
        IWorkbenchPart map = part(page, new StructuredSelection(town)), view = part(page, StructuredSelection.EMPTY);
        active[0] = map;
        AppPartActions partActions = new AppPartActions(editor);
        partActions.setupActions(map);
        partActions.setupActions(view);
        assertSame(map, partActions.getCurrentPart());
        assertSame(town, partActions.getCurrentNode());
    }

    /**
     * The element's tree takes the Edit commands while it has the focus or no control has it (the
     * window lost it to a closed progress dialog); a text field with the focus keeps its keys.
     */
    @Test
    @EnabledIfEnvironmentVariable(named = "DISPLAY", matches = ".+")
    void editCommandsGoToTheTreeUnlessAnotherControlHasTheFocus()
    {
        Shell shell = new Shell(Display.getDefault());
        Tree tree = new Tree(shell, SWT.NONE);
        Text text = new Text(shell, SWT.NONE);
        // A GuiTree proxy: getSwtTree returns the real tree, every boolean method answers true,
        // and every other method returns null.
        GuiTree gt = (GuiTree)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GuiTree.class },
            (p, m, a) -> m.getName().equals("getSwtTree") ? tree : m.getReturnType() == boolean.class ? (Object)true : null);
        AppPartActions partActions = new AppPartActions(new AppEditorImplTest.TestEditor()) {
            public GuiTree getCurrentTree() { return gt; }
        };
        AppRuntimeImpl rt = new AppRuntimeImpl(partActions._editor, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(rt, rt.getNodeTypeManager());
        DynamicHandler copy = new BaseTypeNodeGuiHandler(rt.getType(167)).editHandler(BaseTypeNodeGuiHandler.COPY, null, partActions);
        // Before the shell opens, the handler should take the command exactly when no control has
        // the focus, which depends on the machine, so the expected value is read from the display.
        assertEquals(Display.getDefault().getFocusControl() == null, copy.isHandled());
        shell.open();
        tree.setFocus();
        assertTrue(copy.isHandled());
        text.setFocus();
        assertFalse(copy.isHandled());
        shell.dispose();
    }

    /**
     * Builds a part whose site returns the given page and a selection provider answering sel, the
     * chain from a part through its site to its page and selection.
     */
    static IWorkbenchPart part(IWorkbenchPage page, ISelection sel)
    {
        ISelectionProvider sp = stub(ISelectionProvider.class, Map.of("getSelection", new Object[] { sel }));
        IWorkbenchPartSite site = stub(IWorkbenchPartSite.class,
                Map.of("getPage", new Object[] { page }, "getSelectionProvider", new Object[] { sp }));
        return stub(IWorkbenchPart.class, Map.of("getSite", new Object[] { site }));
    }

    /** answers[name][0] for the named methods, null for the others. */
    @SuppressWarnings("unchecked")
    static <T> T stub(Class<T> type, Map<String, Object[]> answers)
    {
        // equals and hashCode are answered by identity, so proxies compare and hash as distinct
        // objects; toString and every method not named in answers return null.
        return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) ->
                m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode")
                ? System.identityHashCode(proxy) : answers.containsKey(m.getName()) ? answers.get(m.getName())[0] : null);
    }

    /**
     * Lists the children in index order through their toString, which the assertions compare
     * against element names.
     */
    static String kids(BaseNode n)
    {
        List<BaseNode> kids = new ArrayList<>();
        for (int i = 0; i < n.getChildCount(); i++)
            kids.add(n.getChildAt(i));
        return kids.toString();
    }

    /**
     * Makes an element from the runtime's type 167 and, when a parent is given, adds it with index
     * -1, which the assertions show places it after the existing children.
     */
    static ElemNode elem(AppRuntimeImpl rt, String name, ElemNode parent)
    {
        ElemNode e = (ElemNode)rt.getType(167).createNode();
        e.setName(name);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }
}
