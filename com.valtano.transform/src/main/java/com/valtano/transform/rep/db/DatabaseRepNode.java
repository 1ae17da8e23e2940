/*
 * Keeps a database representation: the workspace path of a database definition, a table name,
 * primary-key column names, and a key-generation code with an optional sequence name. The database
 * is stored only as a path and is looked up again through the runtime on each getDatabase call.
 * writeXml puts the path and the comma-joined key list in attributes before the superclass writes,
 * and readXml reads them back in the same order.
 */
package com.valtano.transform.rep.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.struct.RepNode;

/**
 * The database representation of a structure: rows of a table of a database definition, with the
 * primary key columns and how new keys are generated.
 */
public class DatabaseRepNode extends RepNode
{
    /**
     * Alternating pairs: a display label followed by its integer strategy code, so the labels sit
     * at even indexes.
     */
    public static final Object[] VALID_GENERATION_STRATEGIES = { "None (assigned)", 0, "Identity column", 1,
        "Sequence", 2 };

    protected String             _databasePath;
    protected String             _table;
    protected List<Object>       _primaryKey;
    protected int                _generationStrategy;
    protected String             _generationSequence;

    public boolean isSupportsDocuments()
    {
        return false;
    }

    public DatabaseNode getDatabase()
    {
        // Gives null when no path is set or when the node found at the path is not a DatabaseNode.
        BaseMainNode main = _databasePath == null ? null : getRuntime().findMainNodeFullPath(_databasePath);
        return main instanceof DatabaseNode ? (DatabaseNode)main : null;
    }

    public void setDatabase(DatabaseNode db)
    {
        // A non-null db needs a resource, because its full path is read here.
        _databasePath = db == null ? null : db.getResource().getFullPath().toPortableString();
    }

    public String getTable() { return _table; }
    public void setTable(String v) { _table = v; }
    public int getGenerationStrategy() { return _generationStrategy; }
    public void setGenerationStrategy(int v) { _generationStrategy = v; }
    public String getGenerationSequence() { return _generationSequence; }
    public void setGenerationSequence(String v) { _generationSequence = v; }

    /** True when the representation is one table (not a join of several). */
    public boolean isSingleTableRep()
    {
        // A comma in the table name is taken as several tables, so "A,B" gives false. A null table
        // also gives false.
        return _table != null && _table.indexOf(',') < 0;
    }

    /** The names of the key columns. */
    public List getPrimaryKey()
    {
        return _primaryKey;
    }

    public void setPrimaryKey(List primaryKey)
    {
        // Builds a new ArrayList, so later changes to the caller's list do not reach this node.
        _primaryKey = primaryKey == null ? null : new ArrayList<Object>(primaryKey);
    }

    protected void writeXml(Element el)
    {
        if (_databasePath != null)
            el.setAttribute("database", _databasePath);
        if (_primaryKey != null) {
            StringBuilder sb = new StringBuilder();
            for (Object k : _primaryKey)
                sb.append(sb.length() > 0 ? "," : "").append(k);
            el.setAttribute("primaryKey", sb.toString());
        }
        super.writeXml(el);
    }

    protected void readXml(Element el)
    {
        if (el.hasAttribute("database"))
            _databasePath = el.getAttribute("database");
        if (el.hasAttribute("primaryKey"))
            _primaryKey = el.getAttribute("primaryKey").isEmpty() ? new ArrayList<>()
                : new ArrayList<Object>(Arrays.asList((Object[])el.getAttribute("primaryKey").split(",")));
        super.readXml(el);
    }
}
