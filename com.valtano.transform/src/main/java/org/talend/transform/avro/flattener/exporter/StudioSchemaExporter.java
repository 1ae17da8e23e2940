/*
 * Builds the metadata XML in memory and returns it as a string. Each field becomes a column:
 * REMBuilder.nonNull strips its optional wrapper, talendType picks the type, a "scale" property
 * gives the precision (or -1), date types get a quoted date pattern, and the field doc becomes the
 * comment. A single export gives one schema element, while a list export nests each schema,
 * indented two spaces, in a schemas element.
 */
package org.talend.transform.avro.flattener.exporter;

import java.util.List;

import org.apache.avro.LogicalType;
import org.apache.avro.Schema;
import org.eclipse.core.runtime.IProgressMonitor;
import org.talend.transform.avro.flattener.model.REMBuilder;

/**
 * Writes flat record schemas as Studio metadata schema XML: a {@code <schema>} of one
 * {@code <column>} per field with its Talend type; several schemas go in a {@code <schemas>}.
 */
public class StudioSchemaExporter
{
    public String exportSchema(Schema schema, String destinationPath, IProgressMonitor monitor)
    {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + schema(schema, "");
    }

    public String exportListSchema(List<Schema> schemas, String destinationPath, IProgressMonitor monitor)
    {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<schemas>\n");
        for (Schema s : schemas)
            b.append(schema(s, "  "));
        return b.append("</schemas>\n").toString();
    }

    protected String schema(Schema s, String indent)
    {
        StringBuilder b = new StringBuilder(indent).append("<schema name=\"").append(esc(s.getName())).append("\">\n");
        for (Schema.Field f : s.getFields()) {
            Schema t = REMBuilder.nonNull(f.schema());
            // Nullable is true only when nonNull returned a different schema, that is, a union of
            // null with exactly one type; a union of several types stays as it is, is not nullable
            // and becomes id_String.
            b.append(indent).append("  <column label=\"").append(esc(f.name())).append("\" originalDbColumnName=\"")
                .append(esc(f.name())).append("\" talendType=\"").append(talendType(t)).append("\" nullable=\"")
                .append(t != f.schema()).append("\" key=\"false\" length=\"-1\" precision=\"")
                .append(t.getObjectProp("scale") != null ? t.getObjectProp("scale") : -1).append("\" pattern=\"")
                .append("id_Date".equals(talendType(t)) ? "&quot;yyyy-MM-dd&quot;" : "").append("\" comment=\"")
                .append(esc(f.doc() == null ? "" : f.doc())).append("\"/>\n");
        }
        return b.append(indent).append("</schema>\n").toString();
    }

    protected static String talendType(Schema t)
    {
        LogicalType lt = t.getLogicalType();
        // Decimal is checked before the type switch, so a bytes or fixed decimal becomes
        // id_BigDecimal instead of id_byte[].
        if (lt != null && lt.getName().equals("decimal"))
            return "id_BigDecimal";
        // startsWith("time") covers both time-* and timestamp-* names, for example
        // "timestamp-millis"; local-timestamp names need their own test.
        if (lt != null && (lt.getName().equals("date") || lt.getName().startsWith("time")
            || lt.getName().startsWith("local-timestamp")))
            return "id_Date";
        switch (t.getType()) {
        case BOOLEAN:
            return "id_Boolean";
        case INT:
            return "id_Integer";
        case LONG:
            return "id_Long";
        case FLOAT:
            return "id_Float";
        case DOUBLE:
            return "id_Double";
        case BYTES:
        case FIXED:
            return "id_byte[]";
        // Strings, enums and anything not matched above, such as records or multi-type unions, map
        // to id_String.
        default:
            return "id_String";
        }
    }

    protected static String esc(String s)
    {
        // The ampersand is replaced first, so entities added by the later replacements are not
        // escaped again: "a<b" gives "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
