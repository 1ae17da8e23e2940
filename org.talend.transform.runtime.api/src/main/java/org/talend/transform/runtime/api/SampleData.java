package org.talend.transform.runtime.api;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a Java object as an XML sample document and finds the file of a workspace path.
 */
class SampleData
{
    /**
     * The file of a workspace path: under the folder the system property transform.workspace
     * names, else the workspace holding the project of the class path entries (the generated
     * program runs with its project's output folder on the class path), else the current folder.
     */
    static File resolve(String workspacePath)
    {
        String root = System.getProperty("transform.workspace");
        String project = workspacePath.replaceFirst("^/", "").split("/")[0];
        if (root == null)
        {
            for (String e : System.getProperty("java.class.path", "").split(File.pathSeparator))
            {
                String p = new File(e).getAbsolutePath().replace(File.separatorChar, '/');
                int i = p.indexOf("/" + project + "/");
                if (i < 0 && p.endsWith("/" + project))
                    i = p.length() - project.length() - 1;
                if (i >= 0)
                {
                    root = p.substring(0, i);
                    break;
                }
            }
        }
        return new File(root != null ? root : System.getProperty("user.dir"), workspacePath);
    }

    static void write(Object obj, File f) throws Exception
    {
        try (OutputStream out = new FileOutputStream(f))
        {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
            w.writeStartDocument("UTF-8", "1.0");
            element(w, Introspector.decapitalize(obj.getClass().getSimpleName()), obj, new IdentityHashMap<>());
            w.writeEndDocument();
            w.close();
        }
    }

    static boolean isSimple(Object v)
    {
        return v instanceof CharSequence || v instanceof Number || v instanceof Boolean || v instanceof Character
            || v instanceof Enum || v instanceof java.util.Date || v instanceof java.time.temporal.TemporalAccessor
            || v.getClass().isPrimitive();
    }

    /** One element per value of v (several for arrays and collections); beans get an element per property. */
    static void element(XMLStreamWriter w, String name, Object v, Map<Object, Object> path) throws Exception
    {
        if (v == null)
            return;
        if (v instanceof Collection || v.getClass().isArray() && !(v instanceof byte[]))
        {
            List<Object> items = new ArrayList<>();
            if (v instanceof Collection)
                items.addAll((Collection<?>)v);
            else
                for (int i = 0; i < Array.getLength(v); i++)
                    items.add(Array.get(v, i));
            for (Object item : items)
                element(w, name, item, path);
            return;
        }
        w.writeStartElement(name);
        if (v instanceof byte[])
            w.writeCharacters(java.util.Base64.getEncoder().encodeToString((byte[])v));
        else if (isSimple(v))
            w.writeCharacters(v.toString());
        else if (v instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>)v).entrySet())
            {
                w.writeStartElement("entry");
                element(w, "key", e.getKey(), path);
                element(w, "value", e.getValue(), path);
                w.writeEndElement();
            }
        }
        else if (path.put(v, v) == null)
        {
            // a bean: its readable properties in name order (an object already on the path is left empty)
            for (PropertyDescriptor pd : Introspector.getBeanInfo(v.getClass(), Object.class).getPropertyDescriptors())
            {
                if (pd.getReadMethod() != null)
                    element(w, pd.getName(), pd.getReadMethod().invoke(v), path);
            }
            path.remove(v);
        }
        w.writeEndElement();
    }
}
