/*
 * Builds a runtime through RuntimeFactoryInternal over project dbRepTest, along with a PostgreSQL
 * database node named Shop. The test creates table rep_customer over JDBC, imports it as a
 * structure, and builds an XML structure in memory with a customer element under customers. It
 * then wires two maps: XML into the table and the table back into XML. copy gives each output
 * field a value expression that refers to the input field with the same name. run feeds one
 * document through a map and rows prints the table, so each step is checked against the database:
 * insert, update by key, rollback on a bad value, then the read back to XML.
 */
package com.valtano.transform.tests.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseExecutionStatusImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.transform.EditorApi;
import com.valtano.transform.db.DatabaseNodeImpl;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * The database representation against the test setup's PostgreSQL (see DatabaseNodeTest): a map
 * from XML stores rows in a table (updating by primary key), a map to XML reads them.
 */
public class DatabaseRepTest {

    IProject project;
    RuntimeEngineInternal runtime;
    DatabaseNodeImpl db;
    ClassLoader savedLoader;

    @BeforeEach
    void setUp() throws Exception {
        savedLoader = Thread.currentThread().getContextClassLoader();
        // The same swap of the context class loader as in DatabaseNodeTest, undone in tearDown.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("dbRepTest");
        // An existing project is reused here; it is opened either way.
        if (!project.exists())
            project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        StructModelTest.Editor editor = new StructModelTest.Editor();
        runtime = RuntimeFactoryInternal.createRuntime(editor, 0);
        editor.runtime = runtime;
        // Constructed only for its effect on runtime and editor; the instance is dropped.
        new EditorApi(runtime, editor);
        // The current project is set before the database node is created.
        runtime.setCurrentProject(project);
        TreeAction a = runtime.getType(240).createMainNodeAction(new Path("/dbRepTest/Databases"), null, "Shop", "New");
        a.doAction();
        db = (DatabaseNodeImpl)a.getNewNode();
        db.setDatabaseType("postgresql");
        ((DatabaseTypeNode)runtime.getType(240)).setupDatabaseNode(db);
        db.setHostPort(DatabaseNodeTest.env("TRANSFORM_PG_HOSTPORT", "localhost:5432"));
        db.setDatabaseName(DatabaseNodeTest.env("TRANSFORM_PG_DB", "transformtest"));
        db.setUserName(DatabaseNodeTest.env("TRANSFORM_PG_USER", "transform"));
        db.setPassword(DatabaseNodeTest.env("TRANSFORM_PG_PASSWORD", "transform"));
    }

    @AfterEach
    void tearDown() throws Exception {
        Thread.currentThread().setContextClassLoader(savedLoader);
        project.delete(true, null);
    }

    /**
     * Creates a type 167 element and sets its name, maximum occurrences and data type. When a
     * parent is given, the element is appended as its last child (index -1); a null parent leaves
     * it free-standing, as for the root. For example, elem("id", 1, 3, cust) appends an id with
     * maximum 1 and data type 3 under cust.
     */
    ElemNode elem(String name, int max, int dataType, ElemNode parent) {
        ElemNode e = (ElemNode)runtime.getType(167).createNode();
        e.setName(name);
        e.setOccurMaxTimes(max);
        e.setDataType(dataType);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    /**
     * For each child of out, the child of in with an equal name supplies its reference text, and
     * out's value expression becomes that text in braces. Output children with no namesake keep
     * their expression. Only direct children are paired, one level deep, and a duplicate name in
     * in means the last match wins.
     */
    static void copy(MapElemNode in, MapElemNode out) throws Exception {
        for (MapElemNode o : out.getMapElemChildren())
            for (MapElemNode i : in.getMapElemChildren())
                if (i.getName().equals(o.getName()))
                    o.setExprText(ExprHolderNode.EXPR_VALUE, "{" + i.getRefText() + "}");
    }

    /**
     * A null xml leaves the context's source untouched; that case is used when the input is the
     * table. The overall severity must stay below 4, with the status text as the failure message.
     * The output bytes are returned decoded as UTF-8.
     */
    String run(MapNode map, String xml) {
        MapExecutionContextInternal ec = runtime.getMapExecutionContext();
        if (xml != null)
            ec.setSource(new StreamSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ec.setResult(new StreamResult(out));
        new MapRuntimeImpl(runtime, map).run(ec);
        assertTrue(ec.getExecutionStatusInternal().getOverallSeverity() < 4, ec.getExecutionStatusInternal().toString());
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Reads every row in id order and prints each as id,name,balance,since followed by a
     * semicolon. A null balance or date is appended as "null", for example "2,Bob,null,null;".
     */
    String rows() throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Connection c = db.connect(project); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT id, name, balance, since FROM rep_customer ORDER BY id")) {
            while (rs.next())
                sb.append(rs.getInt(1)).append(',').append(rs.getString(2)).append(',').append(rs.getBigDecimal(3))
                  .append(',').append(rs.getDate(4)).append(';');
        }
        return sb.toString();
    }

    @Test
    void mapsWriteAndReadTableRows() throws Exception {
        try (Connection c = db.connect(project); Statement st = c.createStatement()) {
            // A fresh table on each run, so the row assertions start empty.
            st.execute("DROP TABLE IF EXISTS rep_customer");
            st.execute("CREATE TABLE rep_customer (id INTEGER PRIMARY KEY, name VARCHAR(40) NOT NULL, "
                       + "balance NUMERIC(10,2), since DATE)");
        }
        // Only rep_customer is imported, and the table's structure is then found by its full path.
        db.addTableToImport("rep_customer");
        db.importAllMetaData(null, project.getFolder("Structures"), null, new BaseExecutionStatusImpl());
        StructNode table = (StructNode)runtime.findMainNodeFullPath("/dbRepTest/Structures/Shop/Single Row Tables/rep_customer.xml");

        // The XML side is built in memory with createNode and is never saved in this test.
        StructNode xml = (StructNode)runtime.getType(150).createNode();
        ElemNode root = elem("customers", 1, 0, null);
        ElemNode cust = elem("customer", -1, 0, root);
        elem("id", 1, 3, cust);
        elem("name", 1, 2, cust);
        elem("balance", 1, 5, cust);
        elem("since", 1, 7, cust);
        xml.setRootElem(root);
        // The type 172 representation becomes the default; StructModelTest casts that type to
        // XmlRepNode.
        xml.setDefaultRep(xml.addRep(172, null));

        MapNode toDb = (MapNode)runtime.getType(190).createNode();
        toDb.setInputStruct(xml);
        toDb.setOutputStruct(table);
        // On the XML side the pairing starts one level below the top map element, so the fields
        // under customer line up by name with the table's columns.
        copy(toDb.getInputMapElem().getMapElemChildren().get(0), toDb.getOutputMapElem());
        run(toDb, "<customers><customer><id>1</id><name>Ann</name><balance>10.5</balance><since>2020-01-31</since></customer>"
            + "<customer><id>2</id><name>Bob</name></customer></customers>");
        // Ann's balance of 10.5 comes back as 10.50 from the NUMERIC(10,2) column; Bob's document
        // has no balance or since, so both read null.
        assertEquals("1,Ann,10.50,2020-01-31;2,Bob,null,null;", rows());
        // a row whose key exists is updated, a new one inserted
        run(toDb, "<customers><customer><id>2</id><name>Bea</name><balance>-3</balance></customer>"
            + "<customer><id>3</id><name>Cy</name></customer></customers>");
        // Row 2 changes in place to Bea and -3.00, and its since stays null; row 3 is inserted,
        // and row 1, absent from this document, is untouched.
        assertEquals("1,Ann,10.50,2020-01-31;2,Bea,-3.00,null;3,Cy,null,null;", rows());
        // a bad value rolls the whole document back
        MapExecutionContextInternal ec = runtime.getMapExecutionContext();
        // run is not used here because it requires severity below 4; this document must fail,
        // since its second id is not a number.
        ec.setSource(new StreamSource(new ByteArrayInputStream(
            "<customers><customer><id>4</id><name>Di</name></customer><customer><id>x</id><name>E</name></customer></customers>"
                .getBytes(StandardCharsets.UTF_8))));
        ec.setResult(new StreamResult(new ByteArrayOutputStream()));
        new MapRuntimeImpl(runtime, toDb).run(ec);
        // Severity is exactly 4, and the table still has three rows, so customer 4, which came
        // before the bad one, was not kept.
        assertEquals(4, ec.getExecutionStatusInternal().getOverallSeverity());
        // Splitting "a;b;c;" on semicolons gives three parts because the trailing empty string is
        // dropped.
        assertEquals(3, rows().split(";").length);

        // The reverse map is paired one level down on the output side, mirroring the first map.
        MapNode fromDb = (MapNode)runtime.getType(190).createNode();
        fromDb.setInputStruct(table);
        fromDb.setOutputStruct(xml);
        copy(fromDb.getInputMapElem(), fromDb.getOutputMapElem().getMapElemChildren().get(0));
        // No XML source is passed, since the input structure is the table.
        String out = run(fromDb, null);
        // Only the tail is compared, so whatever precedes the root element does not matter. Null
        // columns produce no element: Bea has no since, and Cy has neither balance nor since.
        assertTrue(out.endsWith("<customers><customer><id>1</id><name>Ann</name><balance>10.50</balance><since>2020-01-31</since>"
            + "</customer><customer><id>2</id><name>Bea</name><balance>-3.00</balance></customer>"
            + "<customer><id>3</id><name>Cy</name></customer></customers>"), out);
    }
}
