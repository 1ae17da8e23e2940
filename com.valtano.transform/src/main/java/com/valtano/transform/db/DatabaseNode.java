package com.valtano.transform.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import com.valtano.base.BaseExecutionStatus;
import com.valtano.base.BaseMainNode;

/**
 * A database definition (type 240): how to reach a database with JDBC, and the folder its
 * tables are imported into as structures.
 */
public interface DatabaseNode extends BaseMainNode
{
    /** Driver types: 0 the driver is found by the URL (JDBC 4 service), 1 the driver class is named. */
    Object[] DRIVER_TYPES = { "Found by the URL", 0, "Driver class", 1 };

    String getDatabaseType();

    void setDatabaseType(String type);

    String getDatabaseName();

    String getUserName();

    String getPassword();

    String getHostPort();

    String getSchema();

    /** E.g. "jdbc:postgresql://{hostPort}/{databaseName}". */
    String getUrlPattern();

    /** The URL with the host/port and database name filled in. */
    String getUrl();

    int getDriverType();

    String getDriverClassName();

    String getHibernateDialect();

    String getHibernateMetadataDialect();

    String getDefaultPrimaryKeyColumns();

    IFolder getStructDir();

    void setStructDir(IFolder folder);

    /** The folder holding one structure per table. */
    IFolder getSingleTablesFolder();

    /** True when the definition has what a connection needs. */
    boolean validateObject();

    /** Tries a connection; a failure is reported and gives false. */
    boolean validateConnection(IProject project);

    Connection connect(IProject project) throws SQLException;

    void setTestExecutionProperties(Map<String, Object> props);

    Map<String, Object> getTestExecutionProperties();

    /** The tables and views of the database, as the import wizard last listed them (not saved). */
    List<String> getAllTables();

    /** The tables chosen for import, in the order chosen (not saved); empty = all. */
    Collection<String> getTableToImport();

    void addTableToImport(String table);

    /**
     * Reads the tables (only getTableToImport() when some are chosen) of the database and writes one structure per table under
     * folder/&lt;name&gt;/Single Row Tables; failures per table go to status.
     */
    void importAllMetaData(IProgressMonitor monitor, IContainer folder, Object unused, BaseExecutionStatus status)
        throws Exception;
}
