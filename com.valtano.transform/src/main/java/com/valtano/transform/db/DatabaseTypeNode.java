package com.valtano.transform.db;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseTypeNode;

/**
 * The type of database definitions (240): the database kinds offered and their defaults.
 */
public class DatabaseTypeNode extends BaseTypeNode
{
    /** Label and type string of each database kind. */
    public static final Object[] DATABASE_TYPES = { "PostgreSQL", "postgresql", "MariaDB", "mariadb", "MySQL",
        "mysql", "Oracle", "oracle", "Microsoft SQL Server", "sqlserver" };

    /** Per type: URL pattern, driver class, Hibernate dialect, database name label, schema label (null: none), user label. */
    static final String[][]      DEFAULTS       = {
        { "postgresql", "jdbc:postgresql://{hostPort}/{databaseName}", "org.postgresql.Driver",
            "org.hibernate.dialect.PostgreSQLDialect", "Database:", "Schema:", "User:" },
        { "mariadb", "jdbc:mariadb://{hostPort}/{databaseName}", "org.mariadb.jdbc.Driver",
            "org.hibernate.dialect.MariaDBDialect", "Database:", null, "User:" },
        { "mysql", "jdbc:mysql://{hostPort}/{databaseName}", "com.mysql.cj.jdbc.Driver",
            "org.hibernate.dialect.MySQLDialect", "Database:", null, "User:" },
        { "oracle", "jdbc:oracle:thin:@{hostPort}:{databaseName}", "oracle.jdbc.OracleDriver",
            "org.hibernate.dialect.OracleDialect", "SID:", "Schema:", "User:" },
        { "sqlserver", "jdbc:sqlserver://{hostPort};databaseName={databaseName}",
            "com.microsoft.sqlserver.jdbc.SQLServerDriver", "org.hibernate.dialect.SQLServerDialect", "Database:",
            "Schema:", "Login:" } };

    /** A label (and its explanation) of a field of the database form. */
    public static class NameDescription
    {
        public String _name;
        public String _description;

        public NameDescription(String name, String description)
        {
            _name = name;
            _description = description;
        }
    }

    public DatabaseTypeNode(AppRuntime runtime)
    {
        super(runtime, 240, "Database", DatabaseNodeImpl.class);
        setRepositoryType("Databases");
    }

    static String[] defaults(String dbType)
    {
        for (String[] d : DEFAULTS) {
            if (d[0].equals(dbType))
                return d;
        }
        return null;
    }

    /** The label of a database type string, e.g. "PostgreSQL"; null when unknown. */
    public static String getDatabaseNameFromType(String dbType)
    {
        for (int i = 0; i + 1 < DATABASE_TYPES.length; i += 2) {
            if (DATABASE_TYPES[i + 1].equals(dbType))
                return (String)DATABASE_TYPES[i];
        }
        return null;
    }

    /** The label of field idx (0 database name, 2 schema, 3 user) for the type; null when it has no such field. */
    public NameDescription getNameDescription(int idx, String dbType)
    {
        String[] d = defaults(dbType);
        String label = d == null ? (idx == 2 ? "Schema:" : idx == 3 ? "User:" : "Database:")
            : idx == 0 ? d[4] : idx == 2 ? d[5] : idx == 3 ? d[6] : null;
        return label == null ? null : new NameDescription(label, getDatabaseNameFromType(dbType));
    }

    /** Fills the URL pattern, driver and dialects of node from its database type. */
    public void setupDatabaseNode(DatabaseNode node)
    {
        String[] d = defaults(node.getDatabaseType());
        if (d == null)
            return;
        DatabaseNodeImpl n = (DatabaseNodeImpl)node;
        n.setUrlPattern(d[1]);
        n.setDriverType(1);
        n.setDriverClassName(d[2]);
        n.setHibernateDialect(d[3]);
        n.setHibernateMetadataDialect(d[3]);
    }
}
