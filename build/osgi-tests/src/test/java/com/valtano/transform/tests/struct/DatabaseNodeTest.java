/*
 * Sets up a struct runtime over project dbTest and a PostgreSQL database node named Sales under
 * Databases. Its connection settings come from the environment or fall back to defaults. One test
 * checks connection and field validation. The others create tables over JDBC through db.connect,
 * import their metadata into the project's Structures folder, and read the generated structure
 * files back. The thread's context class loader is replaced in setUp and restored in tearDown, and
 * every connect call happens in between.
 */
package com.valtano.transform.tests.struct;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseExecutionStatusImpl;
import com.valtano.base.TreeAction;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.db.DatabaseNodeImpl;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.struct.DeletedDatabaseRepNode;
import com.valtano.transform.struct.StructNode;

/**
 * A database definition against the PostgreSQL that the test setup starts (.ci/run): database
 * transformtest, user and password transform on localhost:5432, unless TRANSFORM_PG_HOSTPORT,
 * TRANSFORM_PG_DB, TRANSFORM_PG_USER, TRANSFORM_PG_PASSWORD say otherwise.
 */
public class DatabaseNodeTest {

    /**
     * Returns dflt when the variable is unset or empty, so a blank value also falls back; for
     * example, TRANSFORM_PG_DB set to "" gives "transformtest". DatabaseRepTest reuses it.
     */
    static String env(String name, String dflt) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    IProject project;
    StructModelTest.Editor editor;
    AppRuntimeImpl runtime;
    DatabaseNodeImpl db;
    /**
     * The loader the thread had before setUp, which tearDown puts back so later tests on this
     * thread do not keep this bundle's loader.
     */
    ClassLoader savedLoader;

    @BeforeEach
    void setUp() throws Exception {
        // the driver comes from the bundles this test bundle requires
        savedLoader = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("dbTest");
        editor = new StructModelTest.Editor();
        // setUpRuntime creates the project only if it is missing, opens it, adds the nature and
        // registers the struct types.
        runtime = StructModelTest.setUpRuntime(editor, project);
        TreeAction a = runtime.getType(240).createMainNodeAction(new Path("/dbTest/Databases"), null, "Sales", "New");
        a.doAction();
        db = (DatabaseNodeImpl)a.getNewNode();
        db.setDatabaseType("postgresql");
        ((DatabaseTypeNode)runtime.getType(240)).setupDatabaseNode(db);
        // These four settings come last, after the type has set the node up.
        db.setHostPort(env("TRANSFORM_PG_HOSTPORT", "localhost:5432"));
        db.setDatabaseName(env("TRANSFORM_PG_DB", "transformtest"));
        db.setUserName(env("TRANSFORM_PG_USER", "transform"));
        db.setPassword(env("TRANSFORM_PG_PASSWORD", "transform"));
    }

    @AfterEach
    void tearDown() throws Exception {
        Thread.currentThread().setContextClassLoader(savedLoader);
        project.delete(true, null);
    }

    @Test
    void validatesTheConnection() {
        // With every field filled in, validateObject passes; once the database name is nulled
        // below, it fails.
        assertTrue(db.validateObject());
        // The errors the editor recorded become the failure message, so a refused connection shows
        // its cause.
        assertTrue(db.validateConnection(project), editor.errors.toString());
        db.setPassword("wrong");
        assertFalse(db.validateConnection(project));
        // Exactly one error is expected in total, which assumes the successful validation above
        // reported none.
        assertEquals(1, editor.errors.size());
        db.setDatabaseName(null);
        assertFalse(db.validateObject());
    }

    @Test
    void importsTablesAsStructures() throws Exception {
        // The table is dropped first so a customer table left from an earlier run cannot keep old
        // columns; try-with-resources closes the statement, then the connection.
        try (Connection c = db.connect(project); Statement st = c.createStatement()) {
            st.execute("DROP TABLE IF EXISTS customer");
            st.execute("CREATE TABLE customer (id INTEGER PRIMARY KEY, name VARCHAR(40) NOT NULL, "
                       + "balance NUMERIC(10,2), since DATE)");
        }
        BaseExecutionStatusImpl status = new BaseExecutionStatusImpl();
        db.importAllMetaData(null, project.getFolder("Structures"), null, status);
        // Severity 0 is required, and the structure folder is named after the database node:
        // Structures/Sales.
        assertEquals(0, status.getOverallSeverity());
        assertEquals(project.getFolder("Structures/Sales"), db.getStructDir());

        // Each imported table becomes a file named after it in the Single Row Tables folder.
        IFile file = project.getFile("Structures/Sales/Single Row Tables/customer.xml");
        assertTrue(file.exists());
        // The cached node is forgotten and looked up again, so the assertions below read the
        // reloaded structure.
        runtime.forgetMainNode(runtime.findMainNode(file));
        StructNode s = (StructNode)runtime.findMainNode(file);
        assertEquals("customer", s.getRootElem().getName());
        // Four columns give four child elements. name's VARCHAR(40) NOT NULL gives maximum size 40
        // and minimum occurrence 1, NUMERIC(10,2) gives two decimal positions, and the DATE column
        // without NOT NULL gives a nullable element.
        assertEquals(4, s.getRootElem().getChildCount());
        assertEquals(3, s.findElem("customer/id").getDataType());
        assertEquals(40, s.findElem("customer/name").getMaxSize());
        assertEquals(1, s.findElem("customer/name").getOccurMinTimes());
        assertEquals(2, s.findElem("customer/balance").getDecimalPositions());
        assertTrue(s.findElem("customer/since").isNullable());
        // The type 174 representation points back to the same node instance, is named Database and
        // holds the primary key ["id"].
        DeletedDatabaseRepNode rep = (DeletedDatabaseRepNode)s.getRepByType(174);
        assertSame(db, rep.getDatabase());
        assertEquals("Database", rep.getName());
        assertEquals(java.util.List.of("id"), rep.getPrimaryKey());
    }

    @Test
    void importsOnlyTheChosenTables() throws Exception {
        try (Connection c = db.connect(project); Statement st = c.createStatement()) {
            // IF NOT EXISTS lets both tables survive from earlier runs; only their names matter
            // here.
            st.execute("CREATE TABLE IF NOT EXISTS item (id INTEGER)");
            st.execute("CREATE TABLE IF NOT EXISTS vendor (id INTEGER)");
        }
        // Naming one table narrows the import to it: item's structure is written, vendor's is not.
        db.addTableToImport("item");
        db.importAllMetaData(null, project.getFolder("Structures"), null, new BaseExecutionStatusImpl());
        assertTrue(project.getFile("Structures/Sales/Single Row Tables/item.xml").exists());
        assertFalse(project.getFile("Structures/Sales/Single Row Tables/vendor.xml").exists());
    }
}
