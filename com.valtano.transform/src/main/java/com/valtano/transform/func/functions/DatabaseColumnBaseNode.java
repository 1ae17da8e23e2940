package com.valtano.transform.func.functions;

import org.eclipse.core.resources.IFile;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.rep.db.DatabaseRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * A database function that works on one column, named "table string.column name".
 */
public class DatabaseColumnBaseNode extends DatabaseTableNode
{
    protected String _column;

    public String getColumn()
    {
        return _column;
    }

    public void setColumn(String column)
    {
        _column = column;
    }

    /** The column string of a column element of a table structure. */
    public static String createColumnString(ElemNode column)
    {
        StructNode table = column.getStructNode();
        DatabaseRepNode rep = (DatabaseRepNode)table.getRepByType(174);
        return rep.getDatabase().getResource().getFullPath().toPortableString() + "." + table.getName() + "."
               + column.getName();
    }

    /** The column element a column string names, or null. */
    public ElemNode getElemNodeForColumn(String column)
    {
        int dot = column == null ? -1 : column.lastIndexOf('.');
        IFile file = dot < 0 ? null : getIFileForTable(column.substring(0, dot));
        BaseMainNode table = file == null ? null : getRuntime().findMainNode(file);
        if (!(table instanceof StructNode) || ((StructNode)table).getRootElem() == null)
            return null;
        return (ElemNode)((StructNode)table).getRootElem().findChildByName(column.substring(dot + 1));
    }
}
