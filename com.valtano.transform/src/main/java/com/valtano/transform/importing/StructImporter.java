package com.valtano.transform.importing;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

import com.valtano.base.BaseNode;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

/**
 * An importer that makes structures: element trees with a representation. Holds the element
 * building shared by the importers, including the merging of sample documents (repeated
 * elements become unbounded, missing ones optional, leaf types are inferred from the values).
 */
public abstract class StructImporter extends Importer
{
    /** Element type codes of ElemNode. */
    public static final int             E_ELEMENT = 0, E_ATTRIBUTE = 1, E_TEXT = 2, E_VALUE = 5, E_ANY = 6;
    public static final int             ELEM_TYPE = 167;

    private static final Pattern        DATE     = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    private static final Pattern        DATETIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[+-]\\d{2}:\\d{2})?");
    private static final Pattern        TIME     = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?");

    protected String                    _encoding = "UTF-8";
    /** Number of occurrences of each element seen so far in the samples. */
    protected final Map<ElemNode, Integer> _occurrences = new HashMap<>();
    /** Leaf elements: the type their values have had so far. */
    protected final Map<ElemNode, Integer> _valueTypes = new HashMap<>();

    protected StructImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    public void setSelectedEncoding(String encoding)
    {
        _encoding = encoding;
    }

    /** A new element named name (made valid) under parent (null: none). */
    protected ElemNode newElem(ElemNode parent, String name, int elemType, int dataType)
    {
        ElemNode elem = (ElemNode)getRuntime().getType(ELEM_TYPE).createNode();
        elem.setName(cleanName(name));
        elem.setElemType(elemType);
        elem.setDataType(dataType);
        if (parent != null)
            parent.addChild(-1, elem);
        return elem;
    }

    /**
     * A new structure name in folder with root as its root element and a representation of
     * repType as its default one. The caller finishes the representation, then calls nodeCreated.
     */
    protected StructNode createStruct(IPath folder, String name, ElemNode root, int repType) throws Exception
    {
        StructNode struct = (StructNode)createMainNode(ImporterTypeFactory.STRUCT_TYPE, folder, name);
        struct.setRootElem(root);
        RepNode rep = struct.addRep(repType, null);
        struct.setDefaultRep(rep);
        return struct;
    }

    /** The input file (a sample document) becomes struct's sample, copied to its sample folder. */
    protected void addSample(StructNode struct)
    {
        IFile doc = DocHelper.createDoc(struct, null, getSourceFile());
        if (doc != null) {
            struct.addDocRef(1, struct.getRootElem(), doc.getFullPath().toPortableString());
            DocHelper.setRepTypeForDoc(doc, struct.getEffectiveRep(), _status);
        }
    }

    // ---- sample merging

    /** Starts a new occurrence of elem in the sample. */
    protected void sampleOccurrence(ElemNode elem)
    {
        _occurrences.merge(elem, 1, Integer::sum);
    }

    /**
     * The child of parent named name (made when new: optional if parent occurred before without
     * it); counts tells how often each child came in the current occurrence of parent.
     */
    protected ElemNode sampleChild(ElemNode parent, String name, int elemType, Map<ElemNode, Integer> counts)
    {
        BaseNode found = parent.findChildByName(cleanName(name));
        ElemNode child = found instanceof ElemNode ? (ElemNode)found : null;
        if (child == null) {
            child = newElem(parent, name, elemType, Types.NONE);
            if (_occurrences.getOrDefault(parent, 0) > 1)
                child.setOccurMinTimes(0);
        }
        counts.merge(child, 1, Integer::sum);
        sampleOccurrence(child);
        return child;
    }

    /** Ends an occurrence of parent: children missing in it become optional, repeated ones unbounded. */
    protected void sampleOccurrenceDone(ElemNode parent, Map<ElemNode, Integer> counts)
    {
        for (int i = 0; i < parent.getChildCount(); i++) {
            ElemNode child = (ElemNode)parent.getChildAt(i);
            int n = counts.getOrDefault(child, 0);
            if (n == 0)
                child.setOccurMinTimes(0);
            else if (n > 1)
                child.setOccurMaxTimes(-1);
        }
    }

    /** A value of leaf elem in the sample: the element's type becomes one that takes all its values. */
    protected void sampleValue(ElemNode elem, String value)
    {
        if (value == null)
            return;
        int t = inferType(value.trim());
        Integer old = _valueTypes.get(elem);
        if (old != null)
            t = mergeTypes(old, t);
        _valueTypes.put(elem, t);
        elem.setDataType(t);
    }

    /** After the samples: leaf elements that never had a value are strings. */
    protected void sampleFinish(ElemNode elem)
    {
        if (elem.getChildCount() == 0 && elem.getDataType() == Types.NONE)
            elem.setDataType(Types.STRING);
        for (int i = 0; i < elem.getChildCount(); i++)
            sampleFinish((ElemNode)elem.getChildAt(i));
    }

    /** The data type a sample value suggests. */
    public static int inferType(String v)
    {
        if (v.isEmpty())
            return Types.STRING;
        if (v.equals("true") || v.equals("false"))
            return Types.BOOLEAN;
        if (v.matches("[-+]?\\d{1,18}") && !(v.length() > 1 && v.startsWith("0"))) {
            long l = Long.parseLong(v);
            return l == (int)l ? Types.INTEGER : Types.LONG;
        }
        if (v.matches("[-+]?\\d+\\.\\d+"))
            return Types.DECIMAL;
        if (DATETIME.matcher(v).matches())
            return Types.DATETIME;
        if (DATE.matcher(v).matches())
            return Types.DATE;
        if (TIME.matcher(v).matches())
            return Types.TIME;
        return Types.STRING;
    }

    /** The type taking values of both a and b: numbers widen, anything else becomes string. */
    public static int mergeTypes(int a, int b)
    {
        if (a == b)
            return a;
        boolean numA = a == Types.INTEGER || a == Types.LONG || a == Types.DECIMAL || a == Types.DOUBLE;
        boolean numB = b == Types.INTEGER || b == Types.LONG || b == Types.DECIMAL || b == Types.DOUBLE;
        if (numA && numB)
            return Math.max(a, b);
        if ((a == Types.DATE && b == Types.DATETIME) || (a == Types.DATETIME && b == Types.DATE))
            return Types.DATETIME;
        return Types.STRING;
    }
}
