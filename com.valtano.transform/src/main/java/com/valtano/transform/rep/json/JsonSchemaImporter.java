/*
 * Builds structures from a JSON schema. "jsonSchema" produces one structure from the whole
 * document; "jsonSwagger" produces one per entry of definitions or components/schemas. doImport()
 * first sets _doc and the $ref blacklist, which the recursive elem() and deref() use throughout.
 * elem() follows local $refs through JSON pointers into _doc and records each one in a deque while
 * it expands, so a reference to an ancestor becomes a string leaf instead of recursing forever.
 * Arrays are unwrapped to their items with occurrence bounds; objects receive properties, allOf
 * parts and oneOf/anyOf alternatives, and elements without children get a data type.
 */
package com.valtano.transform.rep.json;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.Types;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * "jsonSchema": one structure with a JSON representation from a JSON schema; "jsonSwagger": one
 * per definition of a Swagger 2 ("definitions") or OpenAPI 3 ("components/schemas") file.
 * Properties give child elements (optional unless required), arrays repeating elements,
 * oneOf/anyOf a choice, allOf the properties of all parts; local $refs are followed once per path.
 */
public class JsonSchemaImporter extends StructImporter
{
    public static final int REP_TYPE = 177;

    /**
     * Set by doImport() before any elem() call, because every $ref is resolved against this
     * document.
     */
    protected JsonNode      _doc;
    /** The $refs not expanded (preference BLACKLIST_PREF: one per line or comma-separated) */
    protected Set<String>   _blacklist = new HashSet<>();

    public static final String BLACKLIST_PREF = "com.valtano.transform.rep.jsonSchemaBlacklistedRefs";

    public JsonSchemaImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    protected boolean isSwagger()
    {
        // The same class serves both importer types, and the short name decides which path
        // doImport() takes.
        return "jsonSwagger".equals(getType().getShortName());
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        _doc = new ObjectMapper().readTree(getSourceFile());
        // Without the plugin the blacklist stays empty; with it, the preference text is split at
        // any run of whitespace or commas.
        if (TransformPlugin.getDefault() != null)
            _blacklist = new HashSet<>(Arrays.asList(
                TransformPlugin.getDefault().getPreferenceStore().getString(BLACKLIST_PREF).split("[\\s,]+")));
        if (_doc == null || !_doc.isObject())
            throw new ImportException("The file holds no JSON object.");
        if (!isSwagger()) {
            String name = _doc.path("title").asText("root");
            // The deque starts with "#", so a $ref to the whole document is treated as a cycle and
            // not expanded.
            createJsonStruct(getNodeName(), elem(null, name, _doc, true, new ArrayDeque<>(java.util.List.of("#"))));
            return;
        }
        // "definitions" wins when it exists; otherwise a missing components/schemas gives a
        // missing node whose size is 0, which the next check rejects.
        JsonNode defs = _doc.has("definitions") ? _doc.get("definitions") : _doc.path("components").path("schemas");
        if (defs.size() == 0)
            throw new ImportException("No definitions (Swagger 2) or components/schemas (OpenAPI 3) were found.");
        monitor.beginTask(getType().getName(), defs.size());
        for (Iterator<Map.Entry<String, JsonNode>> it = defs.fields(); it.hasNext();) {
            if (monitor.isCanceled())
                throw new OperationCanceledException();
            Map.Entry<String, JsonNode> def = it.next();
            Deque<String> refs = new ArrayDeque<>();
            // Pushing the definition's own reference first means a definition that refers to
            // itself stops at one level.
            refs.push((_doc.has("definitions") ? "#/definitions/" : "#/components/schemas/") + def.getKey());
            createJsonStruct(def.getKey(), elem(null, def.getKey(), def.getValue(), true, refs));
            monitor.worked(1);
        }
    }

    protected void createJsonStruct(String name, ElemNode root) throws Exception
    {
        StructNode struct = createStruct(getNodePath(), name, root, REP_TYPE);
        nodeCreated(struct);
    }

    /** The element for property name of schema under parent; refs are the $refs being expanded. */
    protected ElemNode elem(ElemNode parent, String name, JsonNode schema, boolean required, Deque<String> refs)
    {
        String ref = schema.path("$ref").asText(null);
        if (ref != null) {
            // A cyclic, blacklisted or non-local reference becomes a string leaf, optional unless
            // required.
            if (refs.contains(ref) || _blacklist.contains(ref) || !ref.startsWith("#")) {
                ElemNode e = newElem(parent, name, E_ELEMENT, Types.STRING);
                e.setOccurMinTimes(required ? 1 : 0);
                return e;
            }
            // The push and pop around the expansion keep only ancestor references in refs, so the
            // same $ref can be expanded again on another branch.
            refs.push(ref);
            // substring(1) removes the "#", so "#/definitions/Order" is looked up as the JSON
            // pointer "/definitions/Order".
            ElemNode e = elem(parent, name, _doc.at(ref.substring(1)), required, refs);
            refs.pop();
            return e;
        }
        String type = type(schema);
        if ("array".equals(type) || schema.has("items")) {
            ElemNode e = elem(parent, name, schema.path("items"), required, refs);
            // This overrides the occurrence set by the items element. When required, it is min(1,
            // minItems): minItems 0 gives 0, while minItems 5 or no minItems gives 1. When not
            // required, it is 0.
            e.setOccurMinTimes(required ? Math.min(1, schema.path("minItems").asInt(1)) : 0);
            // Without maxItems the element is unbounded, marked -1.
            e.setOccurMaxTimes(schema.has("maxItems") ? schema.get("maxItems").asInt() : -1);
            return e;
        }
        ElemNode e = newElem(parent, name, E_ELEMENT, Types.NONE);
        // Keeps the JSON property name when newElem() has changed the element name.
        if (!e.getName().equals(name))
            e.setXpathName(name);
        e.setOccurMinTimes(required ? 1 : 0);
        if (schema.has("description"))
            e.setDocumentation(schema.get("description").asText());
        // The schema's own properties come first, then those of each allOf part after
        // dereferencing, all added to the same element.
        properties(e, schema, refs);
        for (JsonNode part : schema.path("allOf"))
            properties(e, deref(part, refs), refs);
        // oneOf takes precedence; when neither is present, the missing node's size of 0 skips the
        // block.
        JsonNode alts = schema.has("oneOf") ? schema.get("oneOf") : schema.path("anyOf");
        if (alts.size() > 0) {
            // Group type 3 replaces the 1 that properties() may already have set.
            e.setGroupType(3);
            int i = 0;
            for (JsonNode alt : alts) {
                JsonNode real = deref(alt, refs);
                // The name is the title of the referenced schema, else the last $ref segment
                // ("#/definitions/Cat" gives "Cat"), else "option" plus a counter. The counter
                // advances for every alternative without $ref, titled or not, so the second such
                // alternative is always "option2".
                String altName = real.path("title").asText(alt.has("$ref")
                    ? alt.get("$ref").asText().replaceAll(".*/", "") : "option" + (++i));
                // Alternatives are always optional, and the original alt is passed so elem()
                // follows its $ref with cycle tracking.
                elem(e, altName, alt, false, refs);
            }
        }
        // Only elements without children get a scalar type; for example an object with properties
        // keeps Types.NONE.
        if (e.getChildCount() == 0)
            e.setDataType(dataType(type, schema.path("format").asText("")));
        return e;
    }

    protected void properties(ElemNode e, JsonNode schema, Deque<String> refs)
    {
        Set<String> required = new HashSet<>();
        for (JsonNode r : schema.path("required"))
            required.add(r.asText());
        // Sets group type 1 only while it is still 0, so a type set earlier is not replaced.
        if (e.getGroupType() == 0 && schema.has("properties"))
            e.setGroupType(1);
        for (Iterator<Map.Entry<String, JsonNode>> it = schema.path("properties").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> p = it.next();
            elem(e, p.getKey(), p.getValue(), required.contains(p.getKey()), refs);
        }
    }

    /** The schema a local $ref names (schema itself when it is none). */
    protected JsonNode deref(JsonNode schema, Deque<String> refs)
    {
        String ref = schema.path("$ref").asText(null);
        // Uses the same conditions as elem(), so a reference that elem() would not expand is
        // returned unchanged.
        return ref != null && ref.startsWith("#") && !refs.contains(ref) && !_blacklist.contains(ref) ? _doc.at(ref.substring(1)) : schema;
    }

    /** The schema's type; of a list of types the first that is not "null". */
    protected static String type(JsonNode schema)
    {
        // For a type list such as ["null","integer"], "integer" is returned; a missing type gives
        // "".
        JsonNode t = schema.path("type");
        if (t.isArray()) {
            for (JsonNode x : t)
                if (!"null".equals(x.asText()))
                    return x.asText();
        }
        return t.asText("");
    }

    public static int dataType(String type, String format)
    {
        // Examples: "integer" with "int64" gives LONG; "number" with no format gives DECIMAL;
        // "string" with "date-time" gives DATETIME; "" or "object" gives STRING.
        switch (type) {
        case "boolean":
            return Types.BOOLEAN;
        case "integer":
            return "int64".equals(format) ? Types.LONG : Types.INTEGER;
        case "number":
            return format.equals("double") || format.equals("float") ? Types.DOUBLE : Types.DECIMAL;
        case "string":
            return format.equals("date") ? Types.DATE : format.equals("date-time") ? Types.DATETIME
                : format.equals("time") ? Types.TIME : format.equals("byte") || format.equals("binary") ? Types.BINARY : Types.STRING;
        default:
            return Types.STRING;
        }
    }
}
