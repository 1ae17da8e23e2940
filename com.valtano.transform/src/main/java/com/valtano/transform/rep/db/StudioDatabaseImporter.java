package com.valtano.transform.rep.db;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.importing.ImporterType;

/**
 * "studioDatabase": the database importer started from one of the database connections of the
 * hosting studio. Outside a studio the connections are read from the JSON file named by the system
 * property {@value #CONNECTIONS_PROPERTY}: its "connections" array of objects with the DatabaseNode properties
 * (name, databaseType, hostPort, databaseName, userName, password, schema ...; urlPattern, driver
 * and dialects default from the database type).
 */
public class StudioDatabaseImporter extends DatabaseImporter
{
    public static final String CONNECTIONS_PROPERTY = "com.valtano.transform.studio.connections";

    protected List<DatabaseNode> _connections;

    public StudioDatabaseImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    public List<DatabaseNode> getStudioDatabaseConnectionList()
    {
        if (_connections == null) {
            _connections = new ArrayList<>();
            String path = System.getProperty(CONNECTIONS_PROPERTY);
            if (path != null && new File(path).isFile()) {
                try {
                    for (JsonNode c : new ObjectMapper().readTree(new File(path)).path("connections"))
                        _connections.add(connection(c));
                }
                catch (Exception e) {
                    addError(e);
                }
            }
        }
        return _connections;
    }

    /** A database definition with the properties of json. */
    protected DatabaseNode connection(JsonNode json) throws Exception
    {
        DatabaseNode node = (DatabaseNode)getRuntime().getType(DATABASE_TYPE).createNode();
        node.setDatabaseType(json.path("databaseType").asText(null));
        ((DatabaseTypeNode)getRuntime().getType(DATABASE_TYPE)).setupDatabaseNode(node);
        for (PropertyDescriptor pd : Introspector.getBeanInfo(node.getClass()).getPropertyDescriptors()) {
            JsonNode v = json.get(pd.getName());
            if (v == null || pd.getWriteMethod() == null)
                continue;
            Class<?> t = pd.getPropertyType();
            if (t == String.class)
                pd.getWriteMethod().invoke(node, v.isNull() ? null : v.asText());
            else if (t == int.class)
                pd.getWriteMethod().invoke(node, v.asInt());
        }
        return node;
    }

    public List<String> getStudioDatabaseConnectionListName()
    {
        List<String> names = new ArrayList<>();
        for (DatabaseNode n : getStudioDatabaseConnectionList())
            names.add(n.getName());
        return names;
    }

    /** The source names one of the connections (not a file). */
    protected String checkSource(InputSource source)
    {
        return source != null && detectSelectedDatabase(source) != null ? null : "No database connection was selected.";
    }

    /** The connection named by the source's system id, or null. */
    public DatabaseNode detectSelectedDatabase(InputSource source)
    {
        for (DatabaseNode n : getStudioDatabaseConnectionList()) {
            if (n.getName().equals(source.getSystemId()))
                return n;
        }
        return null;
    }
}
