/*
 * Maps a database table to a DataNode tree and back. read runs one SELECT over the row element's
 * leaf columns and turns each result row into a row node whose children hold the text produced by
 * text. Writing goes through the serializer: its write, or endDocument when no stream or writer is
 * set, calls store. store opens a connection, runs storeRow for each row node inside one
 * transaction and converts each value with set. Nothing is stored while _store is false, its
 * initial value in this class.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.rep.db.DatabaseRepNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.xml.sax.SAXException;

/**
 * The rows of a database table (rep 174). The structure's root element is the row, its children
 * the columns; a document is the whole table, a "rows" node above the row elements. Reading
 * selects the rows ordered by the primary key; writing stores each row in one transaction:
 * a row holding its whole primary key updates the row of that key, else (or when there is none) it
 * is inserted. Columns missing from a row are left out. Values always go as parameters.
 */
public class DatabaseFormat extends DocFormat
{
    /**
     * Supplies the database definition, the table name and the primary key columns used for
     * reading and writing.
     */
    protected final DatabaseRepNode _rep;
    /** False when the document is only shown: nothing is stored. */
    protected boolean               _store;

    public DatabaseFormat(DatabaseRepNode rep)
    {
        _rep = rep;
    }

    /** The table node above the row element row (made once). */
    public static ElemInfo table(ElemInfo row)
    {
        // Only a parentless row gets a new "rows" node; a row that already has a parent gets that
        // parent back unchanged.
        if (row._parent == null)
        {
            ElemInfo t = new ElemInfo("rows");
            t.add(row);
        }
        return row._parent;
    }

    protected DatabaseNode database() throws SQLException
    {
        DatabaseNode db = _rep.getDatabase();
        // A missing definition is raised as SQLException, so read and store report it like any
        // other database failure.
        if (db == null)
            throw new SQLException("The database representation of " + _rep.getStructNode().getName()
                                   + " names no database definition");
        return db;
    }

    protected String tableName(Connection c, ElemInfo row) throws SQLException
    {
        // The representation's table wins over the row element's name. Example: table orders in
        // schema sales, with a double-quote quote string, gives "sales"."orders".
        String t = quote(c, (_rep.getTable() != null && !_rep.getTable().isEmpty()) ? _rep.getTable() : row._name);
        String schema = _rep.getDatabase().getSchema();
        return (schema == null || schema.trim().isEmpty()) ? t : quote(c, schema.trim()) + "." + t;
    }

    protected static String quote(Connection c, String name) throws SQLException
    {
        // JDBC returns a single space when the driver does not support quoting; trimmed to empty,
        // it leaves names unquoted. Otherwise embedded quote characters are doubled, so a"b
        // becomes "a""b".
        String q = c.getMetaData().getIdentifierQuoteString().trim();
        return q + name.replace(q, q + q) + q;
    }

    protected static List<ElemInfo> columns(ElemInfo row)
    {
        List<ElemInfo> l = new ArrayList<>();
        // Only leaf children are columns; nested elements below the row are neither read nor
        // stored.
        for (ElemInfo c : row._children)
            if (c.isLeaf())
                l.add(c);
        return l;
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        // The document node is the table node, so each result row becomes one child of it.
        DataNode doc = new DataNode(table(root), null);
        List<ElemInfo> cols = columns(root);
        try
        {
            DatabaseNode db = database();
            try (Connection c = db.connect(db.getProjectNode()))
            {
                StringBuilder sql = new StringBuilder("SELECT ");
                for (int i = 0; i < cols.size(); i++)
                    sql.append(i > 0 ? ", " : "").append(quote(c, cols.get(i)._name));
                sql.append(" FROM ").append(tableName(c, root));
                List<?> keys = _rep.getPrimaryKey();
                // Key columns are appended in the order the representation lists them, each
                // through toString. Without a key, the row order is left to the database.
                for (int i = 0; keys != null && i < keys.size(); i++)
                    sql.append(i > 0 ? ", " : " ORDER BY ").append(quote(c, keys.get(i).toString()));
                try (PreparedStatement ps = c.prepareStatement(sql.toString()); ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                    {
                        DataNode row = doc.add(new DataNode(root, null));
                        for (int i = 0; i < cols.size(); i++)
                        {
                            String v = text(rs, i + 1, cols.get(i));
                            // A NULL column yields no child at all, so on writing it counts as
                            // missing and is left out of the INSERT or UPDATE rather than set to
                            // NULL.
                            if (v != null)
                                row.add(new DataNode(cols.get(i), null, v));
                        }
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            // Any SQL failure, including a missing database definition, produces one status item
            // and a null document.
            status.addItem(4, StatusItemImpl.CODE_EXCEPTION, ex, 1);
            return null;
        }
        return doc;
    }

    /** The text of a column value as the other formats write it (ISO dates, plain decimals); null for NULL. */
    protected static String text(ResultSet rs, int i, ElemInfo col) throws SQLException
    {
        Object v;
        switch (col._type)
        {
        case ElemInfo.T_DATE:
            // Dates and times go through java.time, whose toString gives ISO-8601 text.
            v = rs.getDate(i) == null ? null : rs.getDate(i).toLocalDate();
            break;
        case ElemInfo.T_TIME:
            v = rs.getTime(i) == null ? null : rs.getTime(i).toLocalTime();
            break;
        case ElemInfo.T_DATETIME:
            v = rs.getTimestamp(i) == null ? null : rs.getTimestamp(i).toLocalDateTime();
            break;
        case ElemInfo.T_DECIMAL:
            // toPlainString avoids exponent notation, so a value of 1E+3 reads as 1000.
            v = rs.getBigDecimal(i) == null ? null : rs.getBigDecimal(i).toPlainString();
            break;
        case ElemInfo.T_BOOLEAN:
            // getBoolean gives false for NULL, which the wasNull check below turns back into null.
            v = rs.getBoolean(i);
            break;
        default:
            // Columns whose _dataType is 10 are fetched as bytes and carried as Base64 text; all
            // others are fetched as strings.
            v = (col._dataType == 10) ? (rs.getBytes(i) == null ? null : Base64.getEncoder().encodeToString(rs.getBytes(i)))
                : rs.getString(i);
        }
        // wasNull tests the last getter called, which in every branch read column i.
        return rs.wasNull() || v == null ? null : v.toString();
    }

    /** Sets parameter i to text as a value of the column's type; an empty text of a non-text column is NULL. */
    protected static void set(PreparedStatement ps, int i, ElemInfo col, String t) throws SQLException
    {
        try
        {
            // A blank value of a string column is kept as is, spaces included; only other types
            // map blank text to NULL.
            if (t.trim().isEmpty() && col._type != ElemInfo.T_STRING)
            {
                ps.setNull(i, java.sql.Types.NULL);
                return;
            }
            t = (col._type == ElemInfo.T_STRING) ? t : t.trim();
            switch (col._type)
            {
            case ElemInfo.T_INTEGER:
                // Going through BigDecimal accepts 12.0 as 12, while 12.5 or a value beyond the
                // long range throws ArithmeticException, reported below.
                ps.setLong(i, new BigDecimal(t).longValueExact());
                break;
            case ElemInfo.T_DECIMAL:
                ps.setBigDecimal(i, new BigDecimal(t));
                break;
            case ElemInfo.T_BOOLEAN:
                // Only the exact texts true and 1 give true; TRUE, yes or anything else give
                // false.
                ps.setBoolean(i, t.equals("true") || t.equals("1"));
                break;
            case ElemInfo.T_DATE:
                ps.setDate(i, java.sql.Date.valueOf(LocalDate.parse(t)));
                break;
            case ElemInfo.T_TIME:
                ps.setTime(i, java.sql.Time.valueOf(LocalTime.parse(t)));
                break;
            case ElemInfo.T_DATETIME:
                // The first ten characters hold the date with its own hyphens. On text longer than
                // the 19 characters of a bare local date-time, a '+' or '-' after index 10, or a
                // trailing Z, marks a value with an offset.
                if (t.length() > 19 && (t.endsWith("Z") || t.lastIndexOf('+') > 10 || t.lastIndexOf('-') > 10))
                    ps.setObject(i, OffsetDateTime.parse(t));
                else
                    ps.setTimestamp(i, Timestamp.valueOf(LocalDateTime.parse(t)));
                break;
            default:
                if (col._dataType == 10)
                    ps.setBytes(i, Base64.getDecoder().decode(t));
                else
                    ps.setString(i, t);
            }
        }
        catch (RuntimeException ex)
        {
            // Parse errors, bad numbers and invalid Base64 all surface as one SQLException naming
            // the value and the column.
            throw new SQLException("The value \"" + t + "\" does not fit the column " + col._name, ex);
        }
    }

    /** Stores the rows of the table doc in one transaction. */
    protected void store(DataNode doc) throws SQLException
    {
        List<DataNode> rows = new ArrayList<>();
        // Leaf children of the document are ignored; only row elements are stored.
        for (DataNode n : doc._children)
            if (n._info != null && !n._info.isLeaf())
                rows.add(n);
        DatabaseNode db = database();
        try (Connection c = db.connect(db.getProjectNode()))
        {
            // With auto-commit off, a failure in any row rolls back every row stored so far on
            // this connection, and the exception is rethrown.
            c.setAutoCommit(false);
            try
            {
                for (DataNode row : rows)
                    storeRow(c, row);
                c.commit();
            }
            catch (SQLException | RuntimeException ex)
            {
                c.rollback();
                throw ex;
            }
        }
    }

    protected void storeRow(Connection c, DataNode row) throws SQLException
    {
        List<ElemInfo> cols = new ArrayList<>();
        List<String> values = new ArrayList<>();
        List<Integer> keyAt = new ArrayList<>();
        // keyAt holds indices into cols, not into keys; key entries are compared with column names
        // by equals.
        List<?> keys = _rep.getPrimaryKey() != null ? _rep.getPrimaryKey() : List.of();
        for (ElemInfo col : columns(row._info))
        {
            List<DataNode> l = row.getChildren(col);
            if (l.isEmpty())
                continue;
            if (keys.contains(col._name))
                keyAt.add(cols.size());
            cols.add(col);
            // Only the first node of a repeated column is stored.
            values.add(l.get(0).getText());
        }
        // A row with no column present issues no statement.
        if (cols.isEmpty())
            return;
        String table = tableName(c, row._info);
        // An UPDATE is tried only when every key column is present and at least one other column
        // is too; a row holding only its key goes straight to INSERT.
        if (!keys.isEmpty() && keyAt.size() == keys.size() && cols.size() > keyAt.size())
        {
            StringBuilder set = new StringBuilder(), where = new StringBuilder();
            for (int i = 0; i < cols.size(); i++)
            {
                StringBuilder sb = keyAt.contains(i) ? where : set;
                // Example: keys [id] and a row with id=7 and name=x give UPDATE t SET "name" = ?
                // WHERE "id" = ?.
                sb.append(sb.length() > 0 ? (sb == where ? " AND " : ", ") : "").append(quote(c, cols.get(i)._name)).append(" = ?");
            }
            try (PreparedStatement ps = c.prepareStatement("UPDATE " + table + " SET " + set + " WHERE " + where))
            {
                // Parameters follow the clause order: non-key columns first, then key columns in
                // ascending column order, as the WHERE clause was built.
                int p = 1;
                for (int i = 0; i < cols.size(); i++)
                    if (!keyAt.contains(i))
                        set(ps, p++, cols.get(i), values.get(i));
                for (int i : keyAt)
                    set(ps, p++, cols.get(i), values.get(i));
                // When no row matched the key, control falls through to the INSERT below.
                if (ps.executeUpdate() > 0)
                    return;
            }
        }
        StringBuilder names = new StringBuilder(), marks = new StringBuilder();
        for (int i = 0; i < cols.size(); i++)
        {
            names.append(i > 0 ? ", " : "").append(quote(c, cols.get(i)._name));
            marks.append(i > 0 ? ", ?" : "?");
        }
        try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " (" + names + ") VALUES (" + marks + ")"))
        {
            for (int i = 0; i < cols.size(); i++)
                set(ps, i + 1, cols.get(i), values.get(i));
            ps.executeUpdate();
        }
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        // The serializer's root is the table node, matching the document shape that read produces.
        return new TreeSerializer(table(root), props)
        {
            @Override
            public void endDocument() throws SAXException
            {
                super.endDocument();
                // With neither a stream nor a writer, endDocument is where the rows get stored.
                if (_doc != null && _store && _out == null && _writer == null)
                    try
                    {
                        write(_doc, null);
                    }
                    catch (IOException ex)
                    {
                        throw new SAXException(ex);
                    }
            }

            /** Stores the rows; a stream given is not written (the table is the output). */
            @Override
            protected void write(DataNode doc, Writer w) throws IOException
            {
                // With _store false nothing is written, not even to a given stream.
                if (!_store)
                    return;
                try
                {
                    store(doc);
                }
                catch (SQLException ex)
                {
                    // write may only throw IOException, so SQL failures are wrapped, keeping their
                    // message and cause.
                    throw new IOException(ex.getMessage(), ex);
                }
            }
        };
    }
}
