package com.valtano.transform.rep.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import com.valtano.base.BaseTypeNode;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterType;

/**
 * "database": a database definition (node type 240, in the project's Databases folder) edited on
 * the wizard's first page, and one structure per chosen table of that database, in
 * &lt;chosen folder&gt;/&lt;database&gt;/Single Row Tables.
 */
public class DatabaseImporter extends Importer
{
    public static final int DATABASE_TYPE = 240;

    protected DatabaseNode  _databaseNode;

    public DatabaseImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    /** The definition being imported (a new one until the user picks one). */
    public DatabaseNode getDatabaseNode()
    {
        if (_databaseNode == null) {
            _databaseNode = (DatabaseNode)getRuntime().getType(DATABASE_TYPE).createNode();
            _databaseNode.setDatabaseType((String)DatabaseTypeNode.DATABASE_TYPES[1]); // the form needs a kind: the first
            ((DatabaseTypeNode)getRuntime().getType(DATABASE_TYPE)).setupDatabaseNode(_databaseNode);
        }
        return _databaseNode;
    }

    public void setDatabaseNode(DatabaseNode node)
    {
        _databaseNode = node;
    }

    /** The definition is shown on the wizard's properties page. */
    public void wizardSetupDone()
    {
        super.wizardSetupDone();
        if (_wizard != null)
            _wizard.setPropsNode(getDatabaseNode());
    }

    /** The tables are named in the database: the folder is taken as chosen. */
    public String getSuggestedNodeName()
    {
        return null;
    }

    /** Connects with the definition and lists the database's tables and views into getAllTables(). */
    public void fetchTableList(IProject project)
    {
        DatabaseNode db = getDatabaseNode();
        List<String> tables = db.getAllTables();
        tables.clear();
        try (Connection c = db.connect(project)) {
            DatabaseMetaData md = c.getMetaData();
            String schema = db.getSchema() == null || db.getSchema().trim().isEmpty() ? null : db.getSchema();
            try (ResultSet rs = md.getTables(c.getCatalog(), schema, "%", new String[] { "TABLE", "VIEW" })) {
                while (rs.next())
                    tables.add(rs.getString("TABLE_NAME"));
            }
        }
        catch (Exception e) {
            addError(e);
        }
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        DatabaseNode db = getDatabaseNode();
        if (db.getName() == null || db.getName().trim().isEmpty())
            db.setName(cleanName(db.getDatabaseName() != null ? db.getDatabaseName() : db.getDatabaseType()));
        IProject project = getRuntime().getWorkspaceRoot().getFolder(getNodePath()).getProject();
        if (db.getResource() == null) {
            IFile file = ResourceHelper.getProjectFolder(project, getRuntime().getType(DATABASE_TYPE).getRepositoryType(),
                getRuntime()).getFile(db.getName() + "." + BaseTypeNode.EXTENSION);
            if (file.exists())
                throw new ImportException(file.getFullPath() + " already exists.");
            ResourceHelper.createFolders(file.getParent());
            db.setResource(file);
            getRuntime().addMainNode(db);
        }
        db.importAllMetaData(monitor, getRuntime().getWorkspaceRoot().getFolder(getNodePath()), null, _status);
        nodeCreated(db);
    }
}
