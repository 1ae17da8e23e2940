/*
 * Builds element trees, structures and maps in memory, runs a map over a UTF-8 source and compares
 * the captured output text and execution status. The helpers chain together: elem builds the
 * element tree, struct wraps a root with one default representation, and map pairs an input
 * structure with an output structure. A test then uses find to locate map elements by name and
 * attach expressions built from input reference text, and run executes the map and returns the
 * result. A new runtime is created before each test, and the last test drives the structure
 * runtime directly, without a map.
 */
package com.valtano.transform.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs maps and structure shows built in memory through the runtime.
 */
public class MapRuntimeTest
{
    /**
     * Recreated before each test by setUp, so nodes and execution contexts from one test never
     * reach another.
     */
    RuntimeEngineInternal _rt;

    @BeforeEach
    public void setUp()
    {
        // Every helper below creates its nodes from this runtime's registered types, so it has to
        // exist before any helper is called.
        _rt = RuntimeFactoryInternal.createRuntime(null, 0);
    }

    ElemNode elem(BaseNodeImpl parent, String name, int min, int max, int dataType)
    {
        // The node type is looked up by its numeric id and the new node is cast to ElemNode; the
        // cast throws if that id creates some other node class.
        ElemNode e = (ElemNode)_rt.getType(167).createNode();
        e.setName(name);
        e.setOccurMinTimes(min);
        // The tests pass -1 as the maximum for each repeating element, such as order, person, note
        // and row.
        e.setOccurMaxTimes(max);
        e.setDataType(dataType);
        // A null parent leaves the element unattached, which is how each tree's root is made.
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    StructNode struct(String name, ElemNode root, int repType)
    {
        StructNode s = (StructNode)_rt.getType(150).createNode();
        s.setName(name);
        s.setRootElem(root);
        // The new representation is added and also made the default; the map tests never set a
        // representation on the map, so the default decides how input is parsed and output is
        // written.
        s.setDefaultRep(s.addRep(repType, null));
        return s;
    }

    /** orders / order* (first, last, date date) */
    StructNode orders(int repType)
    {
        ElemNode root = elem(null, "orders", 1, 1, 0);
        ElemNode order = elem(root, "order", 0, -1, 0);
        elem(order, "first", 1, 1, 2);
        elem(order, "last", 1, 1, 2);
        // date has a minimum of 0, so an order may omit it; the first test's second order does
        // this, and its person then has no since.
        elem(order, "date", 0, 1, 7);
        return struct("Orders", root, repType);
    }

    /**
     * A depth-first, pre-order search by name: the node itself is checked before its children, and
     * the first match wins. Returns null when no element has the name, and callers then fail with
     * a NullPointerException.
     */
    static MapElemNode find(MapElemNode me, String name)
    {
        if (name.equals(me.getName()))
            return me;
        for (MapElemNode c : me.getMapElemChildren())
        {
            MapElemNode f = find(c, name);
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * status is a one-element array used as an out parameter, so the caller gets both the output
     * text and the run's status. Input is encoded and output decoded as UTF-8.
     */
    String run(MapNode map, String input, ExecutionStatusInternal[] status)
    {
        MapExecutionContextInternal ec = _rt.getMapExecutionContext();
        ec.setSource(new StreamSource(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ec.setResult(new StreamResult(out));
        // A new MapRuntimeImpl is built on each call, so expression text changed on the map
        // between runs takes effect, as the first test relies on.
        new MapRuntimeImpl(_rt, map).run(ec);
        // Read from the context after the run, so it holds whatever that run recorded.
        status[0] = ec.getExecutionStatusInternal();
        return out.toString(StandardCharsets.UTF_8);
    }

    MapNode map(StructNode in, StructNode out)
    {
        MapNode map = (MapNode)_rt.getType(190).createNode();
        map.setInputStruct(in);
        map.setOutputStruct(out);
        return map;
    }

    @Test
    public void xmlToJsonWithConcatDateFormatAndLoop() throws Exception
    {
        ElemNode root = elem(null, "people", 1, 1, 0);
        ElemNode person = elem(root, "person", 0, -1, 0);
        elem(person, "name", 1, 1, 2);
        elem(person, "since", 0, 1, 2);
        MapNode map = map(orders(172), struct("People", root, 177));
        MapElemNode in = map.getInputMapElem(), out = map.getOutputMapElem();
        // Each input reference is wrapped in braces inside the expression text; with a space
        // separator, Ann and Lee become "Ann Lee". No loop is set here, yet the two input orders
        // give two person objects.
        find(out, "name").setExprText(ExprHolderNode.EXPR_VALUE, "String/Concat[separator=\" \"]({"
            + find(in, "first").getRefText() + "}; {" + find(in, "last").getRefText() + "})");
        // The date 2024-05-01 formats to 01/05/2024. Bob's order has no date, so his object has no
        // since member at all rather than an empty one.
        find(out, "since").setExprText(ExprHolderNode.EXPR_VALUE, "DateTime/Format[pattern=\"dd/MM/yyyy\"]({"
            + find(in, "date").getRefText() + "})");
        ExecutionStatusInternal[] es = new ExecutionStatusInternal[1];
        String json = run(map, "<orders><order><first>Ann</first><last>Lee</last><date>2024-05-01</date></order>"
            + "<order><first>Bob</first><last>Ray</last></order></orders>", es);
        // Passing the status text as the message shows the reported items if the run was not
        // clean.
        assertTrue(es[0].isEmpty(), es[0].toString());
        assertEquals("{\"person\":[{\"name\":\"Ann Lee\",\"since\":\"01/05/2024\"},{\"name\":\"Bob Ray\"}]}", json);

        // an explicit loop over a fixed count
        find(out, "person").setExprText(ExprHolderNode.EXPR_LOOP, "Iteration/Fixed[count=\"3\"]()");
        // With a fixed loop of three, the single order yields three person objects, and
        // Iteration/Index gives since the values 1, 2 and 3, so the index counts from 1.
        find(out, "since").setExprText(ExprHolderNode.EXPR_VALUE, "Iteration/Index()");
        // es is reused; run overwrites es[0] on each call.
        json = run(map, "<orders><order><first>Ann</first><last>Lee</last></order></orders>", es);
        assertEquals("{\"person\":[{\"name\":\"Ann Lee\",\"since\":\"1\"},{\"name\":\"Ann Lee\",\"since\":\"2\"},"
            + "{\"name\":\"Ann Lee\",\"since\":\"3\"}]}", json);
    }

    @Test
    public void zeroWithDecimalsIsAFalseCondition() throws Exception
    {
        ElemNode root = elem(null, "people", 1, 1, 0);
        elem(elem(root, "person", 0, -1, 0), "name", 0, 1, 2);
        MapNode map = map(orders(172), struct("People", root, 177));
        MapElemNode in = map.getInputMapElem(), out = map.getOutputMapElem();
        find(out, "name").setExprText(ExprHolderNode.EXPR_VALUE, "{" + find(in, "first").getRefText() + "}");
        // The condition is the upper-cased last name. In the run below, 0.00 and -0 count as false
        // while 2.50 counts as true, so only Cy is written.
        find(out, "name").setExprText(ExprHolderNode.EXPR_CONDITION, "String/UpperCase({" + find(in, "last").getRefText() + "})");
        ExecutionStatusInternal[] es = new ExecutionStatusInternal[1];
        String json = run(map, "<orders><order><first>Ann</first><last>0.00</last></order><order><first>Bob</first>"
            + "<last>-0</last></order><order><first>Cy</first><last>2.50</last></order></orders>", es);
        assertEquals("{\"person\":[{\"name\":\"Cy\"}]}", json);
    }

    @Test
    public void loopOverANestedElementBindsItsAncestors() throws Exception
    {
        ElemNode inRoot = elem(null, "orders", 1, 1, 0);
        ElemNode order = elem(inRoot, "order", 0, -1, 0);
        elem(order, "first", 1, 1, 2);
        elem(elem(order, "note", 0, -1, 0), "text", 1, 1, 2);
        ElemNode outRoot = elem(null, "rows", 1, 1, 0);
        ElemNode row = elem(outRoot, "row", 0, -1, 0);
        elem(row, "who", 1, 1, 2);
        elem(row, "what", 1, 1, 2);
        MapNode map = map(struct("Orders", inRoot, 172), struct("Rows", outRoot, 172));
        MapElemNode in = map.getInputMapElem(), out = map.getOutputMapElem();
        // Looping over note, which is nested in order, gives one row per note: Ann's two notes and
        // Bob's one make three rows. who still resolves to first of the order that holds each
        // note.
        find(out, "row").setExprText(ExprHolderNode.EXPR_LOOP, "{" + find(in, "note").getRefText() + "}");
        find(out, "who").setExprText(ExprHolderNode.EXPR_VALUE, "{" + find(in, "first").getRefText() + "}");
        find(out, "what").setExprText(ExprHolderNode.EXPR_VALUE, "{" + find(in, "text").getRefText() + "}");
        ExecutionStatusInternal[] es = new ExecutionStatusInternal[1];
        String xml = run(map, "<orders><order><first>Ann</first><note><text>a1</text></note><note><text>a2</text></note>"
            + "</order><order><first>Bob</first><note><text>b1</text></note></order></orders>", es);
        assertTrue(es[0].isEmpty(), es[0].toString());
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows><row><who>Ann</who><what>a1</what></row>"
            + "<row><who>Ann</who><what>a2</what></row><row><who>Bob</who><what>b1</what></row></rows>", xml);
    }

    @Test
    public void csvToXml() throws Exception
    {
        ElemNode root = elem(null, "rows", 1, 1, 0);
        ElemNode row = elem(root, "row", 0, -1, 0);
        elem(row, "first", 1, 1, 2);
        elem(row, "last", 1, 1, 2);
        elem(row, "date", 0, 1, 7);
        StructNode csv = struct("Rows", root, 183);
        MapNode map = map(csv, orders(172));
        MapElemNode in = map.getInputMapElem(), out = map.getOutputMapElem();
        // first is upper-cased and last is copied unchanged; date has no expression and is absent
        // from the output.
        find(out, "first").setExprText(ExprHolderNode.EXPR_VALUE, "String/UpperCase({" + find(in, "first").getRefText() + "})");
        find(out, "last").setExprText(ExprHolderNode.EXPR_VALUE, "{" + find(in, "last").getRefText() + "}");
        ExecutionStatusInternal[] es = new ExecutionStatusInternal[1];
        // The CSV has no header line, so values land in first and last by position. The quoted
        // "Ray, Jr" keeps its comma and loses its quotes.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><orders><order><first>ANN</first><last>Lee</last></order>"
            + "<order><first>BOB</first><last>Ray, Jr</last></order></orders>",
            run(map, "Ann,Lee\nBob,\"Ray, Jr\"\n", es));
        assertTrue(es[0].isEmpty(), es[0].toString());
    }

    @Test
    public void syntaxErrorInTheSampleIsAnError()
    {
        ElemNode root = elem(null, "people", 1, 1, 0);
        elem(root, "name", 1, 1, 2);
        MapNode map = map(orders(172), struct("People", root, 177));
        ExecutionStatusInternal[] es = new ExecutionStatusInternal[1];
        // The unclosed order makes the sample not well formed: nothing is written, the overall
        // severity is 4, and not-well-formed is the first item.
        assertEquals("", run(map, "<orders><order></orders>", es));
        assertEquals(4, es[0].getOverallSeverity());
        assertEquals(StatusItemImpl.CODE_NOT_WELL_FORMED, es[0].getItem(0).getCode());
    }

    @Test
    public void structureShowRewritesTheSample()
    {
        StructNode s = orders(177);
        MapExecutionContextInternal ec = _rt.getMapExecutionContext();
        ec.setSource(new StreamSource(new ByteArrayInputStream(
            "{\"order\":[{\"first\":\"Ann\",\"last\":\"Lee\",\"extra\":1}]}".getBytes(StandardCharsets.UTF_8))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ec.setResult(new StreamResult(out));
        // Runs a structure by itself, with no map: the JSON sample is read and written back in the
        // same representation. compileShowElem is called on the root before run.
        StructExecutionRuntimeImpl sr = new StructExecutionRuntimeImpl(_rt, s);
        sr.compileShowElem(ec, s.getRootElem(), s);
        sr.run(ec);
        // The status text is the failure message. The member extra is dropped from the output
        // while first and last are kept.
        assertEquals("{\"order\":[{\"first\":\"Ann\",\"last\":\"Lee\"}]}", out.toString(StandardCharsets.UTF_8), ec.getExecutionStatusInternal().toString());
        // "extra" is not in the structure
        assertEquals(StatusItemImpl.CODE_UNKNOWN_ELEM, ec.getExecutionStatusInternal().getItem(0).getCode());
    }
}
