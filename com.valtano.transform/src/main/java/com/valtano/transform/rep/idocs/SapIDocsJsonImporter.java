/*
 * Turns IDoc type metadata in JSON into structures, one per IDoc type, each with the IDoc
 * representation. doImport parses the source file and gathers the types. createIDocStructs then
 * builds for each type a root holding a repeating IDOC group and calls segments, which recurses
 * into child segments and adds one element per segment and per field, with field types mapped by
 * dataType. createIDocStructs takes a plain list and drives the progress monitor, and
 * SapIDocsImporter calls it with metadata fetched from the SAP system.
 */
package com.valtano.transform.rep.idocs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * "sapIDocsJson": structures with a SAP IDoc representation from IDoc type metadata in a JSON
 * file (one object or an array of them), the form the SAP system's IDoc service gives too:
 * {"name":"ORDERS05","extension":"ZORD","messageType":"ORDERS","description":"...",
 * "segments":[{"name":"E1EDK01","min":1,"max":1,"fields":[{"name":"CURCY","type":"CHAR","length":3,
 * "decimals":0,"description":"..."}],"segments":[...]}]}. Each IDoc type gives a root named after
 * it holding a repeating IDOC element with the segments (max 0 or absent: unbounded) and their fields.
 */
public class SapIDocsJsonImporter extends StructImporter
{
    /**
     * Representation type number that is passed to createStruct and then used to look the
     * representation back up from the new structure.
     */
    public static final int REP_TYPE = 181;

    public SapIDocsJsonImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        JsonNode json = new ObjectMapper().readTree(getSourceFile());
        List<JsonNode> idocs = new ArrayList<>();
        // An array gives one IDoc type per entry, without checking each entry. A single object
        // counts only when it has a name field. Anything else, or an empty array, leads to the
        // ImportException below.
        if (json != null && json.isArray())
            json.forEach(idocs::add);
        else if (json != null && json.has("name"))
            idocs.add(json);
        if (idocs.isEmpty())
            throw new ImportException("The file holds no IDoc type (an object with a name and segments).");
        createIDocStructs(idocs, monitor);
    }

    /** One structure per IDoc type's metadata. */
    protected void createIDocStructs(List<JsonNode> idocs, IProgressMonitor monitor) throws Exception
    {
        // One unit of work per IDoc type. Cancellation is checked before each type, so cancelling
        // stops before the next structure is built.
        monitor.beginTask(getType().getName(), idocs.size());
        for (JsonNode idoc : idocs) {
            if (monitor.isCanceled())
                throw new OperationCanceledException();
            // A missing name gives an empty string, since path returns a missing node whose text
            // is empty.
            String name = idoc.path("name").asText();
            String ext = idoc.path("extension").asText("");
            // The structure is named after the extension when there is one. ORDERS05 with
            // extension ZORD gives a structure ZORD, while idoctyp keeps ORDERS05 and cimtyp gets
            // ZORD.
            String structName = ext.isEmpty() ? name : ext;
            ElemNode root = newElem(null, structName, E_ELEMENT, Types.NONE);
            ElemNode doc = newElem(root, "IDOC", E_ELEMENT, Types.NONE);
            // -1 marks an unbounded maximum, the same value segments uses for a max of 0 or an
            // absent max.
            doc.setOccurMaxTimes(-1);
            doc.setGroupType(1);
            // An optional string attribute BEGIN on IDOC; each segment gets an optional SEGMENT
            // attribute the same way.
            newElem(doc, "BEGIN", E_ATTRIBUTE, Types.STRING).setOccurMinTimes(0); // the flat IDoc has no attributes
            segments(doc, idoc.path("segments"));
            StructNode struct = createStruct(getNodePath(), structName, root, REP_TYPE);
            SapIDocsRepNode rep = (SapIDocsRepNode)struct.getRepByType(REP_TYPE);
            rep.setIdoctyp(name);
            rep.setCimtyp(ext.isEmpty() ? null : ext);
            // Null when messageType is absent.
            rep.setMestyp(idoc.path("messageType").asText(null));
            nodeCreated(struct);
            monitor.worked(1);
        }
    }

    protected void segments(ElemNode parent, JsonNode segments)
    {
        for (JsonNode s : segments) {
            // A missing segments field is a missing node that iterates as empty, and this is what
            // ends the recursion.
            ElemNode seg = newElem(parent, s.path("name").asText(), E_ELEMENT, Types.NONE);
            seg.setGroupType(1);
            seg.setOccurMinTimes(s.path("min").asInt(0));
            // A max of 0, a negative max or an absent max becomes -1 (unbounded), while max 3
            // stays 3. min defaults to 0.
            seg.setOccurMaxTimes(s.path("max").asInt(0) <= 0 ? -1 : s.path("max").asInt());
            if (s.has("description"))
                seg.setDocumentation(s.get("description").asText());
            newElem(seg, "SEGMENT", E_ATTRIBUTE, Types.STRING).setOccurMinTimes(0);
            for (JsonNode f : s.path("fields")) {
                // A field without a type is treated as CHAR and so becomes a string. Every field
                // is optional.
                ElemNode field = newElem(seg, f.path("name").asText(), E_ELEMENT, dataType(f.path("type").asText("CHAR")));
                field.setOccurMinTimes(0);
                // -1 when length is absent; decimals defaults to 0.
                field.setMaxSize(f.path("length").asInt(-1));
                field.setDecimalPositions(f.path("decimals").asInt(0));
                if (f.has("description"))
                    field.setDocumentation(f.get("description").asText());
            }
            // Child segments nest under this segment, as deep as the JSON goes.
            segments(seg, s.path("segments"));
        }
    }

    /** The data type of an SAP (ABAP dictionary) type. */
    public static int dataType(String sapType)
    {
        // Types not listed here, such as CHAR or NUMC, become strings.
        switch (sapType) {
        case "DATS":
            return Types.DATE;
        case "TIMS":
            return Types.TIME;
        case "DEC": case "CURR": case "QUAN":
            return Types.DECIMAL;
        case "INT1": case "INT2": case "INT4":
            return Types.INTEGER;
        case "INT8":
            return Types.LONG;
        case "FLTP":
            return Types.DOUBLE;
        case "RAW": case "LRAW":
            return Types.BINARY;
        default:
            return Types.STRING;
        }
    }
}
