/*
 * Holds the settings of one database definition and turns them into JDBC work. connect checks the
 * settings with validateObject, fills the URL pattern through getUrl, finds a driver with
 * getDriver, and passes it the user, the password and the "jdbc."-prefixed test properties.
 * importAllMetaData opens one connection, takes the chosen tables or lists all of them, and calls
 * importTable for each; importTable writes one structure under the single-table folder, which
 * comes from the struct folder set at the start of the import. writeXml here adds only that folder
 * path, and the driver cache is shared by all instances.
 */
package com.valtano.transform.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.window.Window;
import org.w3c.dom.Element;

import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseMainNodeImpl;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.transform.struct.DeletedDatabaseRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * The database definition: connection settings, a JDBC connection made with the driver of the
 * settings, and the import of the table definitions as structures.
 */
public class DatabaseNodeImpl extends BaseMainNodeImpl implements DatabaseNode
{
    /**
     * Name of the subfolder of the struct folder that receives one structure per imported table.
     */
    public static final String             SINGLE_TABLES = "Single Row Tables";

    /** Driver instances by class name, made once. */
    protected static final Map<String, Driver> _drivers  = new HashMap<>();

    protected String                       _databaseType;
    protected String                       _databaseName;
    protected String                       _userName;
    protected String                       _password;
    protected String                       _hostPort;
    protected String                       _urlPattern;
    protected String                       _schema;
    protected String                       _defaultPrimaryKeyColumns;
    protected int                          _driverType;
    protected String                       _driverClassName;
    protected String                       _hibernateDialect;
    protected String                       _hibernateMetadataDialect;
    /**
     * Portable workspace path of the struct folder, kept as text so it can be written to XML and
     * resolved again by getStructDir.
     */
    protected String                       _structDirPath;
    /**
     * Never null: setTestExecutionProperties replaces null with an empty map, so connect can
     * always iterate it.
     */
    protected Map<String, Object>          _testExecutionProperties = new HashMap<>();
    protected final List<String>           _allTables = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the tables in the order they were chosen and ignores a table added
     * twice; an empty set makes the import take every table and view.
     */
    protected final Collection<String>     _tablesToImport = new LinkedHashSet<>();

    /**
     * Empties the shared driver cache, so the next connect with a named driver class loads and
     * instantiates that class again.
     */
    public static synchronized void resetTest()
    {
        _drivers.clear();
    }

    public String getDatabaseType() { return _databaseType; }
    public void setDatabaseType(String v) { _databaseType = v; }
    public String getDatabaseName() { return _databaseName; }
    public void setDatabaseName(String v) { _databaseName = v; }
    public String getUserName() { return _userName; }
    public void setUserName(String v) { _userName = v; }
    public String getPassword() { return _password; }
    public void setPassword(String v) { _password = v; }
    public String getHostPort() { return _hostPort; }
    public void setHostPort(String v) { _hostPort = v; }
    public String getUrlPattern() { return _urlPattern; }
    public void setUrlPattern(String v) { _urlPattern = v; }
    public String getSchema() { return _schema; }
    public void setSchema(String v) { _schema = v; }
    public String getDefaultPrimaryKeyColumns() { return _defaultPrimaryKeyColumns; }
    public void setDefaultPrimaryKeyColumns(String v) { _defaultPrimaryKeyColumns = v; }
    public int getDriverType() { return _driverType; }
    public void setDriverType(int v) { _driverType = v; }
    public String getDriverClassName() { return _driverClassName; }
    public void setDriverClassName(String v) { _driverClassName = v; }
    public String getHibernateDialect() { return _hibernateDialect; }
    public void setHibernateDialect(String v) { _hibernateDialect = v; }
    public String getHibernateMetadataDialect() { return _hibernateMetadataDialect; }
    public void setHibernateMetadataDialect(String v) { _hibernateMetadataDialect = v; }

    public List<String> getAllTables() { return _allTables; }
    public Collection<String> getTableToImport() { return _tablesToImport; }
    public void addTableToImport(String table) { _tablesToImport.add(table); }

    public IFolder getStructDir()
    {
        // Resolves the stored path against the workspace root on each call; the handle may point
        // at a folder that does not exist yet.
        return _structDirPath == null ? null : getRuntime().getWorkspaceRoot().getFolder(new Path(_structDirPath));
    }

    public void setStructDir(IFolder folder)
    {
        _structDirPath = folder == null ? null : folder.getFullPath().toPortableString();
    }

    public IFolder getSingleTablesFolder()
    {
        IFolder dir = getStructDir();
        // Null when no struct folder has been set, for example before the first import.
        return dir == null ? null : dir.getFolder(SINGLE_TABLES);
    }

    public Map<String, Object> getTestExecutionProperties()
    {
        return _testExecutionProperties;
    }

    public void setTestExecutionProperties(Map<String, Object> props)
    {
        _testExecutionProperties = props == null ? new HashMap<>() : props;
    }

    static boolean blank(String s)
    {
        return s == null || s.trim().isEmpty();
    }

    public String getUrl()
    {
        return _urlPattern.replace("{hostPort}", _hostPort == null ? "" : _hostPort)
            .replace("{databaseName}", _databaseName == null ? "" : _databaseName);
    }

    /** Its form, editable (no editor opens the node): the changes OK writes are saved at once. */
    public void uiProperties()
    {
        // The node is saved only when the dialog closes with OK.
        if (BaseTypeNodeGuiHandler.showPropertiesDialog(this) == Window.OK)
            uiSave();
    }

    public boolean validateObject()
    {
        // A type and a URL pattern are always required. A placeholder in the pattern makes its
        // value required too, so a pattern without {hostPort} accepts an empty host/port.
        if (blank(_databaseType) || blank(_urlPattern))
            return false;
        if (_urlPattern.contains("{databaseName}") && blank(_databaseName))
            return false;
        if (_urlPattern.contains("{hostPort}") && blank(_hostPort))
            return false;
        // Only driver type 1, the named class, needs a class name; type 0 finds its driver by the
        // URL.
        return _driverType != 1 || !blank(_driverClassName);
    }

    /** The driver of url: the named class, or the JDBC 4 driver accepting the URL, from this bundle or the context class loader. */
    protected Driver getDriver(String url) throws SQLException
    {
        // The bundle's own loader is tried first and the thread's context loader second; the
        // context loader may be null.
        ClassLoader[] loaders = { DatabaseNodeImpl.class.getClassLoader(), Thread.currentThread().getContextClassLoader() };
        if (_driverType == 1) {
            // The class lock guards the shared cache, so two threads do not instantiate the same
            // driver class at once.
            synchronized (DatabaseNodeImpl.class) {
                Driver d = _drivers.get(_driverClassName);
                // A cached driver skips the loop; otherwise the loop stops at the first loader
                // that can instantiate the class.
                for (int i = 0; d == null && i < loaders.length; i++) {
                    try {
                        d = (Driver)Class.forName(_driverClassName, true, loaders[i]).getDeclaredConstructor().newInstance();
                        _drivers.put(_driverClassName, d);
                    }
                    catch (ReflectiveOperationException | LinkageError e) {
                        // The load error is thrown only for the last loader, or when the next
                        // loader is null; otherwise the next loader is tried.
                        if (i == loaders.length - 1 || loaders[i + 1] == null)
                            throw new SQLException("Cannot load the JDBC driver " + _driverClassName, e);
                    }
                }
                return d;
            }
        }
        // Driver type 0: each loader's JDBC 4 service entries are asked in turn, and the first
        // driver that accepts the URL is used. DriverManager is the last resort and throws
        // SQLException when no registered driver fits.
        for (ClassLoader cl : loaders) {
            for (Driver d : ServiceLoader.load(Driver.class, cl)) {
                if (d.acceptsURL(url))
                    return d;
            }
        }
        return DriverManager.getDriver(url);
    }

    public Connection connect(IProject project) throws SQLException
    {
        if (!validateObject())
            throw new SQLException("The database definition " + getName() + " is incomplete");
        String url = getUrl();
        Properties props = new Properties();
        // A test property named "jdbc.x" goes to the driver as "x" (for example "jdbc.ssl" becomes
        // "ssl"); other keys and null values are skipped.
        for (Map.Entry<String, Object> e : _testExecutionProperties.entrySet()) {
            if (e.getKey().startsWith("jdbc.") && e.getValue() != null)
                props.setProperty(e.getKey().substring(5), e.getValue().toString());
        }
        // These are set after the test properties, so a non-null user or password replaces
        // "jdbc.user" or "jdbc.password".
        if (_userName != null)
            props.setProperty("user", _userName);
        if (_password != null)
            props.setProperty("password", _password);
        Connection c = getDriver(url).connect(url, props);
        // Driver.connect returns null rather than throwing when the URL is not of its kind, which
        // can happen with a named driver class that does not match the pattern.
        if (c == null)
            throw new SQLException("The driver does not accept " + url);
        return c;
    }

    public boolean validateConnection(IProject project)
    {
        // The connection is closed once the check ends, and isValid waits at most 10 seconds.
        try (Connection c = connect(project)) {
            return c.isValid(10);
        }
        catch (SQLException e) {
            // getUrl needs a URL pattern, so without one the message names the definition instead.
            getRuntime().showError("Cannot connect to " + (_urlPattern == null ? getName() : getUrl()), e);
            return false;
        }
    }

    /** The element data type (Types code) of a JDBC column type. */
    static int dataType(int sqlType)
    {
        // Returns the codes of the element Types class: BIT and BOOLEAN give 1 (Boolean), BIGINT
        // gives 4 (Long) and NUMERIC gives 5 (Decimal). Any type not listed, such as VARCHAR or
        // CLOB, falls back to 2 (String).
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return 3;
            case Types.BIGINT:
                return 4;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return 5;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return 6;
            case Types.DATE:
                return 7;
            case Types.TIME:
            case Types.TIME_WITH_TIMEZONE:
                return 8;
            case Types.TIMESTAMP:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return 9;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return 10;
            default:
                return 2;
        }
    }

    public void importAllMetaData(IProgressMonitor monitor, IContainer folder, Object unused,
                                  BaseExecutionStatus status) throws Exception
    {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        // The struct folder is folder/<definition name>. It is stored before getSingleTablesFolder
        // runs, because that method reads it back, and the single-table folder is created before
        // any table is written.
        IFolder structDir = folder.getFolder(new Path(getName()));
        setStructDir(structDir);
        IFolder tablesDir = getSingleTablesFolder();
        ResourceHelper.createFolders(tablesDir);
        // One connection serves the whole import and is closed afterwards. If connect fails, the
        // import ends with an exception, and monitor.done still runs in the finally block.
        try (Connection c = connect(getProjectNode())) {
            DatabaseMetaData md = c.getMetaData();
            // A blank schema becomes null, which the JDBC metadata calls take as not narrowing by
            // schema.
            String schema = blank(_schema) ? null : _schema;
            List<String> tables = new ArrayList<>(_tablesToImport);
            // When no table was chosen, every table and view of the connection's catalog and
            // schema is imported, in the order the driver lists them.
            if (tables.isEmpty()) {
                try (ResultSet rs = md.getTables(c.getCatalog(), schema, "%", new String[] { "TABLE", "VIEW" })) {
                    while (rs.next())
                        tables.add(rs.getString("TABLE_NAME"));
                }
            }
            monitor.beginTask("Importing " + getName(), tables.size());
            for (String table : tables) {
                // Cancelling stops before the next table, and the tables already written stay.
                if (monitor.isCanceled())
                    break;
                monitor.subTask(table);
                try {
                    // A failing table is recorded in status, and the loop goes on with the next
                    // table.
                    importTable(md, schema, table, tablesDir);
                }
                catch (Exception e) {
                    status.addItem(4, 8, e);
                }
                monitor.worked(1);
            }
        }
        finally {
            monitor.done();
        }
    }

    /** Writes (or rewrites) the structure of one table: a root element with one child per column. */
    protected StructNode importTable(DatabaseMetaData md, String schema, String table, IFolder dir) throws Exception
    {
        // The type numbered 150 creates the structure and the type numbered 167 creates each
        // element, as the casts to StructNode and ElemNode require.
        BaseTypeNode structType = getRuntime().getType(150);
        IFile file = dir.getFile(table + "." + BaseTypeNode.EXTENSION);
        // An existing file with the same table name is reopened, so a second import rewrites that
        // structure instead of creating another one.
        StructNode struct = file.exists() ? (StructNode)getRuntime().findMainNode(file) : null;
        boolean created = struct == null;
        if (created) {
            TreeAction create = structType.createMainNodeAction(dir.getFullPath(), null, table, "Import " + table);
            create.doAction();
            struct = (StructNode)create.getNewNode();
        }
        // A fresh root replaces any earlier one, so columns dropped from the table also disappear
        // from the structure.
        ElemNode root = (ElemNode)getRuntime().getType(167).createNode();
        root.setName(table);
        root.setOccurMaxTimes(-1);
        try (ResultSet rs = md.getColumns(md.getConnection().getCatalog(), schema, table, "%")) {
            while (rs.next()) {
                ElemNode col = (ElemNode)getRuntime().getType(167).createNode();
                col.setName(rs.getString("COLUMN_NAME"));
                col.setDataType(dataType(rs.getInt("DATA_TYPE")));
                // Only columnNoNulls counts as not nullable; columnNullableUnknown makes the
                // element optional, with a minimum of 0.
                boolean nullable = rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls;
                col.setNullable(nullable);
                col.setOccurMinTimes(nullable ? 0 : 1);
                // The column size is kept as the maximum size only for strings (2), and the
                // decimal digits only for decimals (5).
                if (col.getDataType() == 2)
                    col.setMaxSize(rs.getInt("COLUMN_SIZE"));
                if (col.getDataType() == 5)
                    col.setDecimalPositions(rs.getInt("DECIMAL_DIGITS"));
                col.setDescription(rs.getString("REMARKS"));
                ((BaseNodeImpl)root).addChild(-1, col);
            }
        }
        // The primary key column names, in the order the driver returns them, go to the
        // representation.
        List<String> keys = new ArrayList<>();
        try (ResultSet rs = md.getPrimaryKeys(md.getConnection().getCatalog(), schema, table)) {
            while (rs.next())
                keys.add(rs.getString("COLUMN_NAME"));
        }
        struct.setRootElem(root);
        // A representation of type 174 links the structure to this definition and table, and it is
        // made the default before the structure is saved.
        DeletedDatabaseRepNode rep = (DeletedDatabaseRepNode)struct.addRep(174, null);
        rep.setDatabase(this);
        rep.setTable(table);
        rep.setPrimaryKey(keys);
        struct.setDefaultRep(rep);
        struct.doSave(0);
        // finishCreateNode runs only for a structure this call created, and only after its first
        // save.
        if (created)
            structType.finishCreateNode(struct);
        return struct;
    }

    protected void writeXml(Element el)
    {
        // Without a struct folder, no attribute is written, and readXml then leaves the field as
        // it is.
        if (_structDirPath != null)
            el.setAttribute("structDir", _structDirPath);
        super.writeXml(el);
    }

    protected void readXml(Element el)
    {
        if (el.hasAttribute("structDir"))
            _structDirPath = el.getAttribute("structDir");
        super.readXml(el);
    }
}
