package com.valtano.transform.rep.json;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.importing.ImporterType;

/**
 * "restAPIDefinitions": from a REST API definition kept in the workspace (an OpenAPI 3 or Swagger
 * 2 JSON file), one structure with a JSON representation per JSON payload of its operations:
 * &lt;operation&gt;_request for the request body, &lt;operation&gt;_&lt;status&gt; for each
 * response; the operation is named by its operationId, else by method and path.
 */
public class RestApiImporter extends JsonSchemaImporter
{
    /** The kind (file extension) of workspace files offered as definitions. */
    public static final String WORKSPACE_NODE = "json";

    public RestApiImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        _doc = new ObjectMapper().readTree(getSourceFile());
        if (_doc == null || !_doc.has("paths"))
            throw new ImportException("The file is not an OpenAPI or Swagger definition (it has no paths).");
        int made = 0;
        for (Iterator<Map.Entry<String, JsonNode>> paths = _doc.get("paths").fields(); paths.hasNext();) {
            Map.Entry<String, JsonNode> path = paths.next();
            for (Iterator<Map.Entry<String, JsonNode>> ops = path.getValue().fields(); ops.hasNext();) {
                Map.Entry<String, JsonNode> op = ops.next();
                if (!op.getValue().isObject() || op.getKey().equals("parameters"))
                    continue;
                String name = op.getValue().path("operationId").asText(op.getKey() + path.getKey());
                JsonNode request = payload(op.getValue().path("requestBody"));
                for (JsonNode p : op.getValue().path("parameters"))
                    if ("body".equals(p.path("in").asText()))
                        request = p.path("schema");
                made += payloadStruct(name + "_request", request);
                for (Iterator<Map.Entry<String, JsonNode>> rs = op.getValue().path("responses").fields(); rs.hasNext();) {
                    Map.Entry<String, JsonNode> r = rs.next();
                    JsonNode schema = r.getValue().has("schema") ? r.getValue().get("schema") : payload(r.getValue());
                    made += payloadStruct(name + "_" + r.getKey(), schema);
                }
            }
        }
        if (made == 0)
            throw new ImportException("The definition has no JSON payload.");
    }

    /** The schema of the JSON content of an OpenAPI 3 request body or response (missing node if none). */
    protected JsonNode payload(JsonNode bodyOrResponse)
    {
        JsonNode real = deref(bodyOrResponse, new ArrayDeque<>());
        for (Iterator<Map.Entry<String, JsonNode>> it = real.path("content").fields(); it.hasNext();) {
            Map.Entry<String, JsonNode> c = it.next();
            if (c.getKey().contains("json"))
                return c.getValue().path("schema");
        }
        return real.path("content").path("none");
    }

    /** One structure for schema (none when schema is missing); gives the number made. */
    protected int payloadStruct(String name, JsonNode schema) throws Exception
    {
        if (schema.isMissingNode() || schema.size() == 0)
            return 0;
        createJsonStruct(name, elem(null, "root", schema, true, new ArrayDeque<>()));
        return 1;
    }
}
