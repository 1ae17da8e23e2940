/*
 * Builds maps in memory from two small structures made on a runtime with the struct, function and
 * map types registered. The tests then drive the map elements: expression text parsed into trees,
 * drops of functions and input elements, moves and removal of references, paste, and inheritance
 * from a parent map. Tests that check undo, redo and refresh build a second runtime around a stub
 * Editor, whose undo context and history record the edits. They also add listeners that note which
 * nodes were redrawn. Expressions are read and written in slot 6 throughout.
 */
package com.valtano.transform.map;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseNode;
import com.valtano.base.IDeltaListener;
import com.valtano.base.TreeActionComposite;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprParseException;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.func.functions.ConcatNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

/** Maps, their elements and expressions, in memory (no workspace). */
public class MapModelTest
{
    /**
     * Replaced by the tests that need an editor-backed runtime, so the helpers always build on the
     * current one.
     */
    AppRuntimeImpl _rt;

    @BeforeEach
    void setUp()
    {
        // No editor here, so edits in these tests are not recorded for undo.
        _rt = new AppRuntimeImpl(null, TransformCapSet.getInstance().getCap());
        setUpTypes();
    }

    @AfterEach
    void tearDown()
    {
        // Clears the editor held by AppEditorHelper after each test, so one test's stub editor
        // does not carry over.
        AppEditorHelper.setEditor(null);
    }

    void setUpTypes()
    {
        // Registers the types that the helpers look up by number; getType would find nothing for
        // them before this runs.
        StructTypes.addTypes(_rt, _rt.getNodeTypeManager());
        FuncLibrary.addTypes(_rt, _rt.getNodeTypeManager());
        MapTypes.addTypes(_rt, _rt.getNodeTypeManager());
    }

    /**
     * A maxOccurs of -1 gives the repeating element in the structure built below; the parent is
     * optional so the root can be made without one.
     */
    ElemNode elem(String name, int maxOccurs, ElemNode parent)
    {
        ElemNode e = (ElemNode)_rt.getType(167).createNode();
        e.setName(name);
        e.setOccurMaxTimes(maxOccurs);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    /** Order/Name, Order/Item (repeating)/Price */
    StructNodeImpl struct(String name)
    {
        StructNodeImpl s = (StructNodeImpl)_rt.getType(150).createNode();
        s.setName(name);
        ElemNode root = elem("Order", 1, null);
        elem("Name", 1, root);
        // Price is built inside Item, and Item is built inside Order with maxOccurs -1.
        elem("Price", 1, elem("Item", -1, root));
        s.setRootElem(root);
        return s;
    }

    StandardMapNodeImpl map(String name)
    {
        // Each call builds new In and Out structures, so two maps never share element nodes.
        StandardMapNodeImpl m = (StandardMapNodeImpl)_rt.getType(190).createNode();
        m.setName(name);
        m.setInputStruct(struct("In"));
        m.setOutputStruct(struct("Out"));
        return m;
    }

    /**
     * Paths are slash-separated from the given map element, as in Order/Item/Price.
     */
    static MapElemNode at(MapElemNode root, String path)
    {
        return (MapElemNode)root.findChildByPath(path);
    }

    @Test
    void mapFromTwoStructuresHasElementsOnBothSides()
    {
        StandardMapNodeImpl m = map("m");
        MapElemNode in = m.getInputMapElem(), out = m.getOutputMapElem();
        assertTrue(in.isInput());
        assertFalse(out.isInput());
        assertEquals(2, in.getChildCount());
        MapElemNode price = at(out, "Order/Item/Price");
        assertFalse(price.isInput());
        // The output map element wraps the very element node of the output structure, not a copy.
        assertSame(m.getOutputStruct().findElem("Order/Item/Price"), price.getElemNode());
        // Only the repeating Item can be unrolled or split; Name occurs at most once.
        assertTrue(at(in, "Order/Item").isUnrollOrSplitPossible());
        assertFalse(at(in, "Order/Name").isUnrollOrSplitPossible());
    }

    @Test
    void exprTextIsParsedAndSyntaxErrorLeavesHolderUnchanged() throws Exception
    {
        StandardMapNodeImpl m = map("m");
        MapElemNode name = at(m.getOutputMapElem(), "Order/Name");
        // A Concat call with separator "-" and two ';'-separated arguments: a reference to the
        // input Order/Name and a string literal holding an escaped quote.
        String text = "String/Concat[separator=\"-\"]({in:Order/Name}; \"x\\\"y\")";
        name.setExprText(6, text);
        ExprNode expr = name.getExpr(6);
        assertEquals("-", ((ConcatNode)expr.getFunc()).getSeparator());
        // The first argument of the call is itself an expression holding the list of strings, here
        // two entries.
        ExprNode strings = (ExprNode)expr.getArgValue(0, null);
        assertEquals(2, strings.getArgCount(null));
        assertSame(at(m.getInputMapElem(), "Order/Name"), ((ExprMapElemRefNode)strings.getArgValue(0, null)).getMapElem());
        // The text comes back exactly as given, including the escape.
        assertEquals(text, name.getExprText(6));
        assertSame(name, expr.getEnclosingNode());

        // An unclosed call, an unknown function, and a Round call whose arguments it rejects: each
        // parse fails.
        assertThrows(ExprParseException.class, () -> name.setExprText(6, "String/Concat({in:Order/Name}"));
        assertThrows(ExprParseException.class, () -> name.setExprText(6, "No/Such(\"a\")"));
        assertThrows(ExprParseException.class, () -> name.setExprText(6, "Number/Round(\"1\"; \"2\")"));
        // A failed parse leaves both the expression and its text as they were.
        assertSame(expr, name.getExpr(6));
        assertEquals(text, name.getExprText(6));

        // A null text removes the expression altogether.
        name.setExprText(6, null);
        assertNull(name.getExpr(6));
    }

    /** A function dropped from the Functions view on an output element becomes a call there. */
    @Test
    void droppedFunctionBecomesTheValueAndRetypedTextIsNoEdit() throws Exception
    {
        StandardMapNodeImpl m = map("m");
        MapElemNode name = at(m.getOutputMapElem(), "Order/Name");
        // Dropping a function on an output element makes a call to it the element's value.
        name.uiDrop(null, FuncLibrary.find(_rt, "String/Concat"), 1, -1, false);
        assertTrue(name.getExpr(6).getFunc() instanceof ConcatNode);

        // the text shown saved again unchanged (the editor losing the focus) keeps the expression
        ExprNode expr = name.getExpr(6);
        // Storing the shown text unchanged must not parse it again; the same expression instance
        // is kept.
        name.setExprText(6, name.getExprText(6));
        assertSame(expr, name.getExpr(6));

        // Map to Constant on an element without value gives an empty constant
        MapElemNode price = at(m.getOutputMapElem(), "Order/Item/Price");
        price.uiMapToConst(null);
        // The text is an empty string literal, two quote characters.
        assertEquals("\"\"", price.getExprText(6));
    }

    @Test
    void mappingAnInputElementRecordsTheReferenceOnBothSides()
    {
        StandardMapNodeImpl m = map("m");
        MapElemNode in = at(m.getInputMapElem(), "Order/Item/Price");
        MapElemNode out = at(m.getOutputMapElem(), "Order/Item/Price");
        // Dropping the input element on the output one gives the output a reference to it.
        out.uiDrop(null, in, 1, -1, false);

        assertSame(in, ((ExprMapElemRefNode)out.getExpr(6)).getMapElem());
        // The input keeps its referring outputs per slot; slot 6 holds one ref whose output is the
        // dropped-on element.
        List<?> refs = in.getOutputElems()[6];
        assertEquals(1, refs.size());
        assertSame(out, ((MapElemRef)refs.get(0))._outputElem);
        Set<MapElemRef> inputs = new HashSet<>();
        out.getInputMapElemsWithExprs(inputs, 6);
        // The compare relies on MapElemRef equality over input, output and the third value, here
        // 1.
        assertEquals(Set.of(new MapElemRef(in, out, 1)), inputs);
        // The used mark shows on both map roots above the mapped pair, while the unmapped Name
        // stays unmarked.
        assertTrue(m.getInputMapElem().isUsedOrAnyDescendentUsedValueExpr());
        assertTrue(m.getOutputMapElem().isUsedOrAnyDescendentUsedValueExpr());
        assertFalse(at(m.getInputMapElem(), "Order/Name").isUsedOrAnyDescendentUsedValueExpr());

        // an input element cannot take a mapping, and moving the references retargets them
        assertThrows(com.valtano.base.PasteException.class, () -> in.uiDrop(null, out, 1, -1, false));
        MapElemNode name = at(m.getInputMapElem(), "Order/Name");
        // Moving Price's references to Name retargets the output's expression and empties Price's
        // list for slot 6.
        in.uiMoveExprRefs(name);
        assertSame(name, ((ExprMapElemRefNode)out.getExpr(6)).getMapElem());
        assertTrue(in.getOutputElems()[6].isEmpty());
    }

    /**
     * A drop, Remove Expressions and a move of references (done and undone) show at once in the
     * Value tab; a reference dropped into a call redraws the output's row and lines, and its undo
     * and redo show at once; the input tree's used marks follow each edit; Paste Expressions is
     * refused on an input element and a validation that adds nothing is no edit.
     */
    @Test
    void menuEditsAndDropsShowAtOnce() throws Exception
    {
        List<BaseNode> shown = new ArrayList<>(), changed = new ArrayList<>();
        IUndoContext context = new ObjectUndoContext(this);
        // Records each node the editor is asked to redraw and hands out one undo context, so undo
        // and redo below go through the editor's history.
        Editor editor = new Editor() {
            public void refreshEditorSelectedNode(BaseNode node) { shown.add(node); }
            public IUndoContext getCurrentUndoContext() { return context; }
            public boolean isIgnoreUndoRedo() { return false; }
        };
        // A new runtime needs the types registered again before the map is built.
        _rt = new AppRuntimeImpl(editor, TransformCapSet.getInstance().getCap());
        setUpTypes();
        StandardMapNodeImpl m = map("m");
        MapElemNode name = at(m.getInputMapElem(), "Order/Name"), out = at(m.getOutputMapElem(), "Order/Name");
        // The function drop redraws the output element exactly once.
        out.uiDrop(null, FuncLibrary.find(_rt, "String/Concat"), 1, -1, false);
        assertEquals(List.of(out), shown);
        // Records each change event, the way the trees are told to redraw a row and its lines.
        IDeltaListener listener = new IDeltaListener() {
            public void add(BaseNode node, int index) { }
            public void change(BaseNode node) { changed.add(node); }
            public void refresh(BaseNode node) { }
            public void remove(BaseNode parent, BaseNode node) { }
        };
        out.addListener(listener);
        m.getInputMapElem().addListener(listener);
        // The target already holds a Concat call, so the reference goes in as its argument instead
        // of replacing the call.
        out.uiDrop(null, name, 1, -1, false);
        assertEquals("String/Concat({in:Order/Name})", out.getExprText(6));
        // Both the output and the input root are told to change, since the input's used mark
        // changed.
        assertTrue(changed.containsAll(List.of(out, m.getInputMapElem())));
        shown.clear();
        editor.getOperationHistory().undo(context, null, null);
        assertEquals("String/Concat()", out.getExprText(6));
        assertEquals(List.of(out), shown);
        editor.getOperationHistory().redo(context, null, null);
        assertEquals("String/Concat({in:Order/Name})", out.getExprText(6));
        // The list was cleared only before the undo, so it holds the redraw from undo and then the
        // one from redo.
        assertEquals(List.of(out, out), shown);

        shown.clear();
        // Moving Name's references to Item rewrites the reference inside the call.
        name.uiMoveExprRefs(at(m.getInputMapElem(), "Order/Item"));
        assertEquals("String/Concat({in:Order/Item})", out.getExprText(6));
        assertTrue(shown.contains(out));
        shown.clear();
        editor.getOperationHistory().undo(context, null, null);
        assertEquals("String/Concat({in:Order/Name})", out.getExprText(6));
        assertTrue(shown.contains(out));

        shown.clear();
        changed.clear();
        out.uiRemoveExprsWithChildren(List.of(out), 6);
        assertNull(out.getExpr(6));
        assertEquals(List.of(out), shown);
        // Removing the only reference clears the input's used mark, so the input root gets a
        // change too.
        assertTrue(changed.contains(m.getInputMapElem()));

        // Paste Expressions is one edit: Undo gives back the previous value, Redo sets the pasted one again
        MapElemNode price = at(m.getOutputMapElem(), "Order/Item/Price");
        out.setExprText(6, "{in:Order/Name}");
        price.setExprText(6, "\"0\"");
        // Copies the output's expressions so the paste below can set them on Price.
        out.doCopy();
        price.uiPasteExprs(null);
        assertEquals("{in:Order/Name}", price.getExprText(6));
        editor.getOperationHistory().undo(context, null, null);
        assertEquals("\"0\"", price.getExprText(6));
        editor.getOperationHistory().redo(context, null, null);
        assertEquals("{in:Order/Name}", price.getExprText(6));
        // Paste Expressions is refused on an input element.
        assertThrows(com.valtano.base.PasteException.class, () -> name.uiPasteExprs(null));
        m.uiValidate(0);
        // Validation added no operation, so the last undoable one is still the paste.
        assertEquals("Paste expressions", editor.getOperationHistory().getUndoOperation(context).getLabel());
    }

    /**
     * Text read from a file that does not parse stays when the (empty) tree is stored again;
     * Remove Expressions, an emptied text and a new text replace it, and Undo gives it back.
     */
    @Test
    void unparsedTextIsKeptUntilRemovedAndUndoGivesItBack() throws Exception
    {
        IUndoContext context = new ObjectUndoContext(this);
        Editor editor = new Editor() {
            public void refreshEditorSelectedNode(BaseNode node) { }
            public IUndoContext getCurrentUndoContext() { return context; }
            public boolean isIgnoreUndoRedo() { return false; }
        };
        _rt = new AppRuntimeImpl(editor, TransformCapSet.getInstance().getCap());
        setUpTypes();
        MapElemNode out = at(map("m").getOutputMapElem(), "Order/Name");
        String text = "No/Such(\"a\")";
        // Reads the expression text from XML for slot 6; the function named there does not exist,
        // so the text cannot become a tree.
        out.getExprSupport().readXml(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            new InputSource(new StringReader("<e><expr slot='6'>" + text + "</expr></e>"))).getDocumentElement());
        // Storing an empty tree must keep the unparsed text instead of clearing it.
        out.setExpr(6, null);
        assertEquals(text, out.getExprText(6));

        // Remove Expressions clears the text, and its undo restores it.
        out.uiRemoveExprsWithChildren(List.of(out), 6);
        assertEquals("", out.getExprText(6));
        editor.getOperationHistory().undo(context, null, null);
        assertEquals(text, out.getExprText(6));
        // An emptied text, and then a new text, each replace the unparsed one as one undoable
        // edit.
        out.setExprText(6, null);
        assertEquals("", out.getExprText(6));
        editor.getOperationHistory().undo(context, null, null);
        assertEquals(text, out.getExprText(6));
        out.setExprText(6, "\"x\"");
        editor.getOperationHistory().undo(context, null, null);
        assertEquals(text, out.getExprText(6));
    }

    @Test
    void inheritedMapRevertsToTheParentExpressions() throws Exception
    {
        StandardMapNodeImpl parent = map("parent");
        at(parent.getOutputMapElem(), "Order/Name").setExprText(6, "{in:Order/Name}");
        StandardMapNodeImpl child = map("child");
        MapElemNode name = at(child.getOutputMapElem(), "Order/Name");

        // Collects the actions of adding the parent map; nothing changes until doAction runs them.
        TreeActionComposite action = new TreeActionComposite("inherit", null);
        child.addParentMap(parent, child.getInputMapElem(), child.getOutputMapElem(), action);
        action.doAction();
        assertEquals("{in:Order/Name}", name.getExprText(6));
        // The inherited reference points at the child's own input element, not the parent's.
        assertSame(at(child.getInputMapElem(), "Order/Name"), ((ExprMapElemRefNode)name.getExpr(6)).getMapElem());
        assertSame(at(parent.getOutputMapElem(), "Order/Name"), name.getParentMapElem());

        name.setExprText(6, "\"changed\"");
        assertFalse(name.isExprsSameAsInherited());
        // Reverting copies the parent's expression back, so the element again matches what it
        // inherits.
        name.uiRevertToParent(null, false);
        assertTrue(name.isExprsSameAsInherited());
        assertEquals("{in:Order/Name}", name.getExprText(6));

        // Undoing the action drops the map reference and the element's link to its parent.
        action.undo(null, null);
        assertTrue(child.getMapRefs().isEmpty());
        assertNull(name.getParentMapElem());
    }
}
