/*
 * Imports Avro schemas from a Confluent schema registry over its REST API. fetchSchemas must run
 * first: it lists every subject, then every version of each subject, and keeps the Avro ones in
 * _allSchemas, using get for each authenticated JSON request. The caller picks from getAllSchemas
 * and passes the choice to setSelectedSchemas. doImport then builds one structure per selected
 * schema through the inherited createAvroStruct.
 */
package com.valtano.transform.rep.avro;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.talend.transform.confluent.schema.registry.ConfluentSchema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.importing.ImporterType;

/**
 * "ConfluentAvroSchema": structures with an Avro representation from the Avro schemas of a
 * Confluent schema registry (REST: /subjects, /subjects/{s}/versions, /subjects/{s}/versions/{v}),
 * with basic authentication (API key and secret) or an OAuth bearer token (identity pool and
 * cluster ids).
 */
public class ConfluentAvroSchemaImporter extends AvroSchemaImporter
{
    /**
     * Null until fetchSchemas runs; after a failure it keeps the schemas read before the error.
     */
    protected List<ConfluentSchema> _allSchemas;
    protected List<ConfluentSchema> _selectedSchemas = new ArrayList<>();
    /**
     * Also holds an OperationCanceledException, since cancelling inside fetchSchemas is caught by
     * the same catch block.
     */
    protected Throwable             _fetchSchemasException;

    public ConfluentAvroSchemaImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    /**
     * Reads every version of every subject's Avro schema from the registry at host; a failure is
     * kept in getFetchSchemasException().
     */
    public void fetchSchemas(String host, String key, String secret, String oauthPoolId, String oauthClusterId,
                             String oauthToken, IProgressMonitor monitor)
    {
        _allSchemas = new ArrayList<>();
        _fetchSchemasException = null;
        try {
            HttpClient client = HttpClient.newHttpClient();
            // Trailing slashes are stripped so the paths join cleanly: "reg//" becomes "reg".
            String base = host.replaceAll("/+$", "");
            JsonNode subjects = get(client, base + "/subjects", key, secret, oauthPoolId, oauthClusterId, oauthToken);
            SubMonitor sm = SubMonitor.convert(monitor, subjects.size());
            for (JsonNode subject : subjects) {
                if (sm.isCanceled())
                    throw new OperationCanceledException();
                // The subject is URL-encoded as form data, so a space is sent as "+".
                String s = base + "/subjects/" + URLEncoder.encode(subject.asText(), StandardCharsets.UTF_8) + "/versions";
                for (JsonNode v : get(client, s, key, secret, oauthPoolId, oauthClusterId, oauthToken)) {
                    JsonNode one = get(client, s + "/" + v.asInt(), key, secret, oauthPoolId, oauthClusterId, oauthToken);
                    // A version without schemaType counts as Avro; schemas of other types are
                    // skipped.
                    if (one.path("schemaType").asText("AVRO").equals("AVRO"))
                        _allSchemas.add(new ConfluentSchema(one.path("subject").asText(subject.asText()),
                            one.path("version").asInt(v.asInt()), one.path("id").asInt(), one.path("schema").asText()));
                }
                sm.worked(1);
            }
        }
        catch (Exception e) {
            _fetchSchemasException = e;
            addError(e);
        }
    }

    protected static JsonNode get(HttpClient client, String url, String key, String secret, String poolId,
                                  String clusterId, String token) throws IOException, InterruptedException
    {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Accept",
            "application/vnd.schemaregistry.v1+json, application/json");
        // A token takes precedence over a key. The identity pool and cluster headers are only sent
        // with a token, and with neither a token nor a key no Authorization header is sent.
        if (token != null && !token.isEmpty()) {
            b.header("Authorization", "Bearer " + token);
            if (poolId != null && !poolId.isEmpty())
                b.header("Confluent-Identity-Pool-Id", poolId);
            if (clusterId != null && !clusterId.isEmpty())
                b.header("target-sr-cluster", clusterId);
        }
        else if (key != null && !key.isEmpty()) {
            // A null secret gives "key:"; the pair is Base64-encoded from its UTF-8 bytes.
            String auth = key + ":" + (secret == null ? "" : secret);
            b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        }
        HttpResponse<String> r = client.send(b.GET().build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 throws, with the status, URL and response body in the message.
        if (r.statusCode() != 200)
            throw new IOException("HTTP " + r.statusCode() + " from " + url + ": " + r.body());
        return new ObjectMapper().readTree(r.body());
    }

    public List<ConfluentSchema> getAllSchemas()
    {
        return _allSchemas;
    }

    public Throwable getFetchSchemasException()
    {
        return _fetchSchemasException;
    }

    public void setSelectedSchemas(List<ConfluentSchema> schemas)
    {
        _selectedSchemas = schemas;
    }

    /** One structure per selected schema, named subject_vVersion. */
    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        // An empty selection is an error rather than an import that does nothing.
        if (_selectedSchemas.isEmpty())
            throw new ImportException("No schema was selected.");
        monitor.beginTask(getType().getName(), _selectedSchemas.size());
        for (ConfluentSchema cs : _selectedSchemas) {
            if (monitor.isCanceled())
                throw new OperationCanceledException();
            try {
                // A subject "orders-value" at version 3 gives a structure named "orders-value_v3".
                nodeCreated(createAvroStruct(cs.getSubject() + "_v" + cs.getVersion(), new Schema.Parser().parse(cs.getSchema())));
            }
            catch (Exception e) {
                // A schema that fails is recorded with its subject and version, and the loop goes
                // on to the next one.
                addError(e).addDescription(0, "subject", cs.getSubject() + " version " + cs.getVersion());
            }
            monitor.worked(1);
        }
    }
}
