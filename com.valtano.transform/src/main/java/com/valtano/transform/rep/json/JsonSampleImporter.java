/*
 * Builds one structure from a sample JSON file. doImport() reads the file in the chosen encoding
 * and brackets the recursive merge() of the whole document between sampleOccurrence() and
 * sampleFinish() on a "root" element, in that order, before createStruct(). merge() walks each
 * JSON value and keeps one counts map per object or array occurrence, which it passes to
 * sampleOccurrenceDone(), so that every child element sees how often it appeared in that one
 * occurrence.
 */
package com.valtano.transform.rep.json;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.importing.EncodingImporter;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * "jsonSample": one structure with a JSON representation, made from a sample document: objects
 * give elements with children, arrays repeating elements, leaf types come from the values.
 */
public class JsonSampleImporter extends StructImporter implements EncodingImporter
{
    public static final int REP_TYPE = 177;

    public JsonSampleImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        JsonNode json;
        try (Reader in = new InputStreamReader(new FileInputStream(getSourceFile()), _encoding)) {
            json = new ObjectMapper().readTree(in);
        }
        // Any file that yields no JSON value is rejected before an element is created.
        if (json == null || json.isMissingNode())
            throw new ImportException("The file holds no JSON value.");
        // Whatever the sample holds, the top element is always named "root".
        ElemNode root = newElem(null, "root", E_ELEMENT, Types.NONE);
        sampleOccurrence(root);
        merge(root, json);
        sampleFinish(root);
        StructNode struct = createStruct(getNodePath(), getNodeName(), root, REP_TYPE);
        // The reading encoding is also stored on the JSON representation of the new structure.
        struct.getRepByType(REP_TYPE).setEncoding(_encoding);
        addSample(struct);
        nodeCreated(struct);
    }

    /** Merges one occurrence of a JSON value into elem. */
    protected void merge(ElemNode elem, JsonNode value)
    {
        if (value.isObject()) {
            Map<ElemNode, Integer> counts = new HashMap<>();
            for (Iterator<Map.Entry<String, JsonNode>> it = value.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> field = it.next();
                // Each array item merges into the same child element as a separate occurrence;
                // afterwards the element found under the cleaned key name is made unbounded with
                // -1.
                if (field.getValue().isArray()) {
                    // each item is an occurrence of the element; an empty array makes it optional
                    for (JsonNode item : field.getValue())
                        merge(child(elem, field.getKey(), counts), item);
                    // For an empty array no item creates the child, so it is created here only so
                    // it can be marked optional.
                    if (field.getValue().size() == 0)
                        child(elem, field.getKey(), counts).setOccurMinTimes(0);
                    ((ElemNode)elem.findChildByName(cleanName(field.getKey()))).setOccurMaxTimes(-1);
                }
                else
                    merge(child(elem, field.getKey(), counts), field.getValue());
            }
            sampleOccurrenceDone(elem, counts);
        }
        else if (value.isArray()) {
            Map<ElemNode, Integer> counts = new HashMap<>();
            for (JsonNode item : value)
                merge(sampleChild(elem, "item", E_ELEMENT, counts), item);
            sampleOccurrenceDone(elem, counts);
            if (elem.findChildByName("item") != null)
                ((ElemNode)elem.findChildByName("item")).setOccurMaxTimes(-1);
        }
        else if (!value.isNull())
            sampleValue(elem, value.asText());
    }

    /** The child element for JSON key (its external name kept when the element name differs). */
    protected ElemNode child(ElemNode parent, String key, Map<ElemNode, Integer> counts)
    {
        // When sampleChild() changes the name, for example for a key that is not a valid element
        // name, the JSON key is kept as the XPath name so documents can still be matched.
        ElemNode child = sampleChild(parent, key, E_ELEMENT, counts);
        if (!child.getName().equals(key))
            child.setXpathName(key);
        return child;
    }
}
