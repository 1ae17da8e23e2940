package com.valtano.transform.testsuite;

import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapInputReader;
import com.valtano.transform.runtime.rep.DataNode;
import com.valtano.transform.runtime.rep.ElemInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Records the values of a document a run reads (input filter) or writes (output filter), from its
 * SAX events: one (path, value) pair per leaf element and attribute, in document order. A path is
 * like "/Order/Item[2]/@id": names from the root, an occurrence index after the first one. The
 * pairs become the input and expected output values of a test case of the filter's map element.
 */
public class TestSuiteFilter extends DefaultHandler
{
    protected final MapElemNode                     _mapElem;
    protected final boolean                         _input;
    protected final List<String[]>                  _values = new ArrayList<>();
    protected final List<String>                    _path   = new ArrayList<>();
    protected final List<Map<String, Integer>>      _counts = new ArrayList<>();
    protected final StringBuilder                   _text   = new StringBuilder();
    protected boolean                               _leaf;

    /**
     * @param mapElem the element whose test case the values make
     * @param input true for the input document, false for the output
     */
    public TestSuiteFilter(Object unused, MapElemNode mapElem, MapExecutionContextInternal ec, boolean input)
    {
        _mapElem = mapElem;
        _input = input;
    }

    public MapElemNode getMapElem()
    {
        return _mapElem;
    }

    public boolean isInput()
    {
        return _input;
    }

    /** The recorded (path, value) pairs. */
    public List<String[]> getValues()
    {
        return _values;
    }

    @Override
    public void startDocument()
    {
        _values.clear();
        _path.clear();
        _counts.clear();
        _counts.add(new HashMap<>());
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        String name = (localName != null && !localName.isEmpty()) ? localName : qName;
        int n = _counts.get(_counts.size() - 1).merge(name, 1, Integer::sum);
        _path.add(n > 1 ? name + "[" + n + "]" : name);
        _counts.add(new HashMap<>());
        for (int i = 0; i < atts.getLength(); i++) {
            String a = atts.getLocalName(i);
            _values.add(new String[] { path() + "/@" + (a == null || a.isEmpty() ? atts.getQName(i) : a), atts.getValue(i) });
        }
        _text.setLength(0);
        _leaf = true;
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        _text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        if (_leaf)
            _values.add(new String[] { path(), _text.toString() });
        _leaf = false;
        _text.setLength(0);
        _path.remove(_path.size() - 1);
        _counts.remove(_counts.size() - 1);
    }

    protected String path()
    {
        return "/" + String.join("/", _path);
    }

    /** The (path, value) pairs of a document. */
    public static List<String[]> valuesOf(DataNode doc)
    {
        TestSuiteFilter f = new TestSuiteFilter(null, null, null, false);
        try {
            MapInputReader.send(doc, f);
        }
        catch (SAXException e) {
            throw new IllegalStateException(e);
        }
        return f.getValues();
    }

    /**
     * The document the (path, value) pairs describe, its nodes matched by name to the structure
     * elements below root (a name the structure lacks gives a node without element).
     */
    public static DataNode toDocument(List<String[]> values, ElemInfo root)
    {
        DataNode doc = null;
        for (String[] v : values) {
            String[] steps = v[0].substring(1).split("/");
            if (doc == null)
                doc = new DataNode(root, name(steps[0]));
            DataNode node = doc;
            for (int i = 1; i < steps.length; i++) {
                boolean attr = steps[i].startsWith("@");
                String name = name(attr ? steps[i].substring(1) : steps[i]);
                int index = index(steps[i]);
                DataNode child = null;
                for (DataNode c : node._children) {
                    if (c._name.equals(name) && c.isAttribute() == attr && --index == 0) {
                        child = c;
                        break;
                    }
                }
                for (; child == null || index > 0; index--) {
                    ElemInfo info = node._info == null ? null : node._info.getChild(name, attr);
                    child = node.add(info == null && attr ? new DataNode(attrInfo(name), name) : new DataNode(info, name));
                }
                node = child;
            }
            node._value = v[1];
        }
        return doc;
    }

    private static ElemInfo attrInfo(String name)
    {
        ElemInfo info = new ElemInfo(name);
        info._attribute = true;
        return info;
    }

    private static String name(String step)
    {
        int b = step.indexOf('[');
        return b < 0 ? step : step.substring(0, b);
    }

    private static int index(String step)
    {
        int b = step.indexOf('[');
        return b < 0 ? 1 : Integer.parseInt(step.substring(b + 1, step.length() - 1));
    }
}
