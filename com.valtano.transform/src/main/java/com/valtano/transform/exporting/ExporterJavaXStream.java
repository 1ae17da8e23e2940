package com.valtano.transform.exporting;

import com.valtano.transform.struct.ElemNode;

import java.util.List;

/**
 * Java classes bound to the structure's XML by XStream annotations: the element and attribute
 * names as aliases, attributes as attributes, repeating elements as implicit lists, an element's
 * own text with ToAttributedValueConverter. The top class's createXStream() gives an XStream set
 * up for the document, with the generated classes allowed.
 */
public class ExporterJavaXStream extends ExporterJavaBase<ExporterJavaXStream>
{
    protected String imports()
    {
        return "import com.thoughtworks.xstream.XStream;\n"
            + "import com.thoughtworks.xstream.annotations.*;\n"
            + "import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;\n"
            + "import java.util.List;\n";
    }

    protected String classAnnotations(ElemNode elem, String valueField)
    {
        // Only the document's root needs a class alias; nested classes are named by their fields.
        String s = elem == _classes.keySet().iterator().next() ? "@XStreamAlias(\"" + escape(elem.getName()) + "\")\n" : "";
        if (valueField != null)
            s += "@XStreamConverter(value = ToAttributedValueConverter.class, strings = { \"" + valueField + "\" })\n";
        return s;
    }

    protected String fieldAnnotations(ElemNode elem, String fieldName)
    {
        String name = escape(elem.getName());
        if (elem.isArray())
            return "    @XStreamImplicit(itemFieldName = \"" + name + "\")\n";
        return "    @XStreamAlias(\"" + name + "\")\n" + (elem.getElemType() == 1 ? "    @XStreamAsAttribute\n" : "");
    }

    protected String topClassExtras(List<ElemNode> classes)
    {
        StringBuilder list = new StringBuilder();
        for (ElemNode e : classes)
            list.append(list.length() == 0 ? "" : ", ").append(_classes.get(e)).append(".class");
        return "    /** An XStream reading and writing this document. */\n"
            + "    public static XStream createXStream()\n    {\n"
            + "        XStream xstream = new XStream();\n"
            + "        xstream.setClassLoader(" + _classes.get(classes.get(0)) + ".class.getClassLoader());\n"
            + "        Class<?>[] types = { " + list + " };\n"
            + "        xstream.processAnnotations(types);\n"
            + "        xstream.allowTypes(types);\n"
            + "        return xstream;\n    }\n";
    }

    protected static String escape(String s)
    {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
