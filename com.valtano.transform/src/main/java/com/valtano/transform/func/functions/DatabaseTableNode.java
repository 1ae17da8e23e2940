package com.valtano.transform.func.functions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.func.FuncNode;

/**
 * A database function that works on one table, named "database file path.table name" (as
 * DatabaseColumnEditor makes it).
 */
public class DatabaseTableNode extends FuncNode
{
    protected String _table;

    public String getTable()
    {
        return _table;
    }

    public void setTable(String table)
    {
        _table = table;
    }

    /** The workspace path of the database file of the table, or null. */
    public String getDatabase()
    {
        int dot = _table == null ? -1 : _table.indexOf(".xml.");
        return dot < 0 ? null : _table.substring(0, dot + 4);
    }

    /** The name of the table, or null. */
    public String getTableName()
    {
        int dot = _table == null ? -1 : _table.indexOf(".xml.");
        return dot < 0 ? null : _table.substring(dot + 5);
    }

    /** The structure file of the table a table string names, or null when it cannot be found. */
    public IFile getIFileForTable(String table)
    {
        int dot = table == null ? -1 : table.indexOf(".xml.");
        if (dot < 0)
            return null;
        BaseMainNode db = getRuntime().findMainNodeFullPath(table.substring(0, dot + 4));
        IFolder dir = db instanceof DatabaseNode ? ((DatabaseNode)db).getStructDir() : null;
        return dir == null ? null : dir.getFile(table.substring(dot + 5) + ".xml");
    }
}
