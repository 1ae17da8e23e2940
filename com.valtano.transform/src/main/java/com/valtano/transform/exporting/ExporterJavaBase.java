package com.valtano.transform.exporting;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.Types;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.lang.model.SourceVersion;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Writes the Java source of a structure: one file per structure, named after the structure file,
 * whose public class stands for the root element; every other element with children is a static
 * nested class of it. Leaves are fields of the Java type of their data type, repeating elements
 * lists. Subclasses add the annotations of a binding library.
 */
public abstract class ExporterJavaBase<T extends ExporterJavaBase<T>>
{
    protected String                _packageName = "";
    protected boolean               _mapDateTimeTolocalDateTime;
    /** While writing: the class name of each element with a class, in order of first use. */
    protected Map<ElemNode, String> _classes;

    public T setPackageName(String packageName)
    {
        _packageName = packageName == null ? "" : packageName.trim();
        return self();
    }

    public T setMapDateTimeTolocalDateTime(boolean local)
    {
        _mapDateTimeTolocalDateTime = local;
        return self();
    }

    @SuppressWarnings("unchecked")
    protected T self()
    {
        return (T)this;
    }

    /** "orders.xml" gives "Orders.java". */
    public String fixFilePath(IFile file)
    {
        return javaName(BaseTypeNode.removeExtensionStatic(file.getName()), true) + ".java";
    }

    /** The package's folder under the destination, whatever folder the structure is in. */
    public IPath fixFileLocation(IPath location, IPath destination, String packagePath)
    {
        return destination.append(packagePath);
    }

    /** The source file of struct (UTF-8). */
    public InputStream exportStructure(StructNode struct, IProgressMonitor monitor)
    {
        ElemNode root = struct.getRootElem();
        if (root == null)
            throw new IllegalArgumentException("The structure " + struct.getName() + " has no root element");
        _classes = new LinkedHashMap<>();
        _classes.put(root, javaName(BaseTypeNode.removeExtensionStatic(struct.getResource() != null
            ? struct.getResource().getName() : struct.getName()), true));
        List<String> bodies = new ArrayList<>();
        List<ElemNode> done = new ArrayList<>();
        for (int i = 0; i < _classes.size(); i++) {
            if (monitor != null && monitor.isCanceled())
                throw new OperationCanceledException();
            ElemNode elem = new ArrayList<>(_classes.keySet()).get(i);
            done.add(elem);
            bodies.add(classSource(elem, _classes.get(elem), i > 0));
        }
        StringBuilder sb = new StringBuilder();
        if (!_packageName.isEmpty())
            sb.append("package ").append(_packageName).append(";\n\n");
        sb.append(imports()).append('\n');
        String top = bodies.get(0);
        sb.append(top, 0, top.lastIndexOf('}'));
        sb.append(topClassExtras(done));
        for (int i = 1; i < bodies.size(); i++)
            sb.append('\n').append(bodies.get(i).replaceAll("(?m)^(.)", "    $1"));
        sb.append("}\n");
        return new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The class of elem: a field with getter and setter per child (and one for its own value). */
    protected String classSource(ElemNode elem, String className, boolean nested)
    {
        StringBuilder fields = new StringBuilder();
        StringBuilder methods = new StringBuilder();
        Set<String> names = new HashSet<>(Set.of(className));
        String valueField = null;
        if (elem.isPrimitive()) {
            valueField = unique("value", names);
            member(fields, methods, valueField, leafType(elem), null);
        }
        for (ElemNode c : ExporterAvro.children(elem)) {
            String name = unique(javaName(c.getLocalName(), false), names);
            if (c.getElemType() == 2 && valueField == null && c.getReadOnlyChildCount() == 0) {
                valueField = name;
                member(fields, methods, name, leafType(c), null);
                continue;
            }
            String type = ExporterAvro.children(c).isEmpty() || c.isEnum() ? leafType(c) : classOf(c);
            if (c.isArray())
                type = "List<" + type + ">";
            member(fields, methods, name, type, c);
        }
        StringBuilder sb = new StringBuilder();
        if (doc(elem) != null)
            sb.append("/** ").append(doc(elem)).append(" */\n");
        sb.append(classAnnotations(elem, valueField));
        sb.append("public ").append(nested ? "static " : "").append("class ").append(className).append("\n{\n");
        sb.append(fields).append(methods).append("}\n");
        return sb.toString();
    }

    protected void member(StringBuilder fields, StringBuilder methods, String name, String type, ElemNode elem)
    {
        if (elem != null && doc(elem) != null)
            fields.append("    /** ").append(doc(elem)).append(" */\n");
        fields.append(elem == null ? "" : fieldAnnotations(elem, name));
        fields.append("    private ").append(type).append(' ').append(name).append(";\n\n");
        String cap = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        methods.append("    public ").append(type).append(" get").append(cap).append("()\n    {\n        return ")
            .append(name).append(";\n    }\n\n");
        methods.append("    public void set").append(cap).append('(').append(type).append(" value)\n    {\n        this.")
            .append(name).append(" = value;\n    }\n\n");
    }

    /** The nested class of an element with children (made once, names unique in the file). */
    protected String classOf(ElemNode elem)
    {
        String name = _classes.get(elem);
        if (name == null) {
            name = unique(javaName(elem.getLocalName(), true), new HashSet<>(_classes.values()));
            _classes.put(elem, name);
        }
        return name;
    }

    protected String leafType(ElemNode elem)
    {
        switch (elem.getDataType()) {
        case Types.BOOLEAN:
            return "Boolean";
        case Types.INTEGER:
            return "Integer";
        case Types.LONG:
            return "Long";
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.DOUBLE:
            return "Double";
        case Types.DATE:
            return "java.time.LocalDate";
        case Types.TIME:
            return "java.time.LocalTime";
        case Types.DATETIME:
            return _mapDateTimeTolocalDateTime ? "java.time.LocalDateTime" : "java.time.OffsetDateTime";
        case Types.BINARY:
            return "byte[]";
        default:
            return "String";
        }
    }

    protected static String doc(ElemNode elem)
    {
        String doc = elem.getDocumentation();
        return doc == null || doc.isBlank() ? null : doc.replace("*/", "* /").replaceAll("\\s+", " ").trim();
    }

    /** A Java identifier from an element name: "first-name" gives firstName (FirstName for a class). */
    public static String javaName(String name, boolean type)
    {
        StringBuilder sb = new StringBuilder();
        boolean upper = type;
        for (char ch : (name == null ? "" : name).toCharArray()) {
            if (!Character.isJavaIdentifierPart(ch) || ch == '$')
                upper = sb.length() > 0 || type;
            else {
                sb.append(upper ? Character.toUpperCase(ch) : sb.length() == 0 ? Character.toLowerCase(ch) : ch);
                upper = false;
            }
        }
        String s = sb.toString();
        return s.isEmpty() || !Character.isJavaIdentifierStart(s.charAt(0)) || SourceVersion.isKeyword(s) ? "_" + s : s;
    }

    protected static String unique(String name, Set<String> used)
    {
        String s = name;
        for (int i = 2; !used.add(s); i++)
            s = name + i;
        return s;
    }

    /** The import lines of the file. */
    protected abstract String imports();

    /** The annotations of the class of elem; valueField holds the element's own text (or null). */
    protected abstract String classAnnotations(ElemNode elem, String valueField);

    /** The annotations of the field of a child element. */
    protected abstract String fieldAnnotations(ElemNode elem, String fieldName);

    /** Members added to the top class once every class is known (classes in file order). */
    protected abstract String topClassExtras(List<ElemNode> classes);
}
