/*
 * Reads IDoc type metadata from an SAP system through JSON-returning HTTP GET calls. connect()
 * builds the HttpClient and reads the release. search() and fetch() then go through get(), which
 * puts together the query string and basic authentication for each call. A non-null _client serves
 * as the connected flag, so connect() must succeed first; otherwise get() throws, and the error
 * ends up in the status. The search results and the fetched JSON are held in lists that each call
 * clears first. Every exception becomes an ERROR status item and a false result.
 */
package com.valtano.transform.rep.idocs;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

/**
 * The IDoc metadata of an SAP system, read through its HTTP service (http://host:80NN, NN the
 * system number, unless the host names a port or URL), with basic authentication and the client
 * and language as sap-client / sap-language: GET /sap/idoc/release, /sap/idoc/types (search) and
 * /sap/idoc/types/{name} (the segments and fields of one IDoc type). Problems go to the status.
 */
public class SapIDocsMetaProvider
{
    /** An IDoc type to fetch, with the SAP release to describe it for ("" = the system's). */
    public interface FetchCriteria
    {
        String getIDocTypeName();

        /** The extension (customer type) or null. */
        String getIDocTypeExtension();

        String getIDocTypeDescription();

        String getSapRelease();

        void setSapRelease(String release);
    }

    /** Told before and after each IDoc type is fetched; false stops the fetch. */
    public interface FetchListener
    {
        /**
         * Called before the request for one type; returning false ends fetch() before anything is
         * sent for it.
         */
        boolean fetching(SearchResult searchResult);

        /**
         * Called after the type's JSON has been added to the fetched list, so a false here still
         * leaves that JSON there.
         */
        boolean fetched(SearchResult searchResult);
    }

    /** An IDoc type found by search(). */
    public static class SearchResult implements FetchCriteria
    {
        protected final String _name;
        protected final String _extension;
        protected final String _description;
        protected final String _release;
        /**
         * Starts as "", which fetch() sends as an empty release; it is kept apart from _release,
         * the release the search reported.
         */
        protected String       _sapRelease = "";

        public SearchResult(String name, String extension, String description, String release)
        {
            _name = name;
            // Empty and null extensions are both stored as null, so getIDocTypeFriendlyName() and
            // fetch() treat them alike.
            _extension = extension == null || extension.isEmpty() ? null : extension;
            _description = description;
            _release = release;
        }

        public String getIDocTypeName() { return _name; }
        public String getIDocTypeExtension() { return _extension; }
        public String getIDocTypeDescription() { return _description; }
        public String getSapRelease() { return _sapRelease; }
        /**
         * Null is stored as "", so getSapRelease() never returns null for this class.
         */
        public void setSapRelease(String release) { _sapRelease = release == null ? "" : release; }

        /** "ORDERS05 / ZORDERS (Purchasing/Sales, release 740)". */
        public String getIDocTypeFriendlyName()
        {
            // With name "ORDERS05", no extension, description "Orders" and release "", the result
            // is "ORDERS05 (Orders)", because an empty release adds nothing.
            return _name + (_extension != null ? " / " + _extension : "") + " (" + _description
                + (_release != null && !_release.isEmpty() ? ", release " + _release : "") + ")";
        }
    }

    /** The connection values kept by an importer. */
    public static class ConnectionParms implements SapIDocsMetaConnectionParms
    {
        /**
         * These defaults apply until an importer sets its own values; sysnr "00" leads baseUrl()
         * to port 8000.
         */
        protected String              _client   = "800";
        protected String              _user     = DEFAULT_SAP_USER;
        protected String              _password = DEFAULT_SAP_PASSWORD;
        protected String              _language = "EN";
        protected String              _host     = DEFAULT_SAP_HOST;
        protected String              _sysnr    = "00";
        protected Map<String, String> _options;

        /**
         * Each setter returns this, which is what lets copyTo() chain all seven calls.
         */
        public SapIDocsMetaConnectionParms setSapClient(String v) { _client = v; return this; }
        public SapIDocsMetaConnectionParms setSapUser(String v) { _user = v; return this; }
        public SapIDocsMetaConnectionParms setSapPassword(String v) { _password = v; return this; }
        public SapIDocsMetaConnectionParms setSapLanguage(String v) { _language = v; return this; }
        public SapIDocsMetaConnectionParms setSapHost(String v) { _host = v; return this; }
        public SapIDocsMetaConnectionParms setSapSysnr(String v) { _sysnr = v; return this; }
        public SapIDocsMetaConnectionParms setSapOptionConnectionProperties(Map<String, String> v) { _options = v; return this; }
        public String getSapClient() { return _client; }
        public String getSapUser() { return _user; }
        public String getSapPassword() { return _password; }
        public String getSapLanguage() { return _language; }
        public String getSapHost() { return _host; }
        public String getSapSysnr() { return _sysnr; }
        public Map<String, String> getSapOptionConnectionProperties() { return _options; }

        /**
         * Hands its own options map to the target's setter along with the six string values.
         */
        public void copyTo(SapIDocsMetaConnectionParms to)
        {
            to.setSapClient(_client).setSapUser(_user).setSapPassword(_password).setSapLanguage(_language)
                .setSapHost(_host).setSapSysnr(_sysnr).setSapOptionConnectionProperties(_options);
        }
    }

    protected final SapIDocsMetaConnectionParms _connection;
    protected final SapIDocsMetaQueryParms      _query;
    protected final ExecutionStatusInternal     _status;
    /**
     * Null until connect() succeeds and reset to null when it fails; isConnected() and get() both
     * depend on this.
     */
    protected HttpClient                        _client;
    /**
     * Holds whatever connect() read, and "" when the answer had no release field.
     */
    protected String                            _release;
    protected final List<SearchResult>          _searchResults = new ArrayList<>();
    protected final List<FetchCriteria>         _fetchCriteria = new ArrayList<>();
    /** The metadata fetched last, one JSON object per IDoc type. */
    protected final List<JsonNode>              _fetched       = new ArrayList<>();

    public SapIDocsMetaProvider(SapIDocsMetaConnectionParms connection, SapIDocsMetaQueryParms query,
                                ExecutionStatusInternal status)
    {
        _connection = connection;
        _query = query;
        _status = status;
    }

    /** Logs on and reads the system's release; false (with the problem in the status) if it fails. */
    public boolean connect()
    {
        // Each connect() call builds a new client, with 20 seconds allowed for opening a
        // connection.
        _client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(20)).build();
        try {
            _release = get("/sap/idoc/release", Map.of()).path("release").asText();
            return true;
        }
        catch (Exception e) {
            // Dropping the client makes isConnected() false and makes later get() calls throw "Not
            // connected".
            _client = null;
            _status.addItem(IStatus.ERROR, StatusItemImpl.CODE_EXCEPTION, e);
            return false;
        }
    }

    public boolean isConnected()
    {
        return _client != null;
    }

    public String getConnectionRelease()
    {
        return _release;
    }

    /** Lists the IDoc types that match the query parameters. */
    public boolean search()
    {
        // Cleared first; if a failure occurs partway, the results added before it stay in the
        // list.
        _searchResults.clear();
        Map<String, String> q = new LinkedHashMap<>();
        q.put("name", _query.getQueryName());
        q.put("description", _query.getQueryDescription());
        q.put("extension", _query.getQueryExtension());
        q.put("release", _query.getQueryRelease());
        // The operator goes out by its enum name, for example "EQ".
        q.put("operator", _query.getQueryReleaseOperator().name());
        try {
            // Iterating the answer node yields the elements of a JSON array; a missing extension
            // field gives null, and the constructor also turns "" into null.
            for (JsonNode t : get("/sap/idoc/types", q))
                _searchResults.add(new SearchResult(t.path("name").asText(), t.path("extension").asText(null),
                    t.path("description").asText(""), t.path("release").asText("")));
            return true;
        }
        catch (Exception e) {
            _status.addItem(IStatus.ERROR, StatusItemImpl.CODE_EXCEPTION, e);
            return false;
        }
    }

    public List<SearchResult> getSearchResults()
    {
        return _searchResults;
    }

    /** The IDoc types chosen to fetch (a list that may be changed). */
    public List<FetchCriteria> getFetchCriteria()
    {
        return _fetchCriteria;
    }

    /**
     * Copies the given elements into the provider's own list, whereas getFetchCriteria() returns
     * that list itself.
     */
    public void setFetchCriteria(List<FetchCriteria> criteria)
    {
        _fetchCriteria.clear();
        _fetchCriteria.addAll(criteria);
    }

    /** Reads the metadata of each IDoc type of criteria; false when one fails or the listener stops. */
    public boolean fetch(List<FetchCriteria> criteria, FetchListener listener)
    {
        // Only the current call's results remain; when a failure or the listener stops the call,
        // the types fetched before that point stay in the list.
        _fetched.clear();
        for (FetchCriteria fc : criteria) {
            // Plain criteria are wrapped so the listener always receives a SearchResult, but the
            // request itself uses the release and extension of fc.
            SearchResult sr = fc instanceof SearchResult ? (SearchResult)fc
                : new SearchResult(fc.getIDocTypeName(), fc.getIDocTypeExtension(), fc.getIDocTypeDescription(), "");
            if (!listener.fetching(sr))
                return false;
            Map<String, String> q = new HashMap<>();
            // A null extension or release is sent as an empty parameter, not left out.
            q.put("extension", fc.getIDocTypeExtension() == null ? "" : fc.getIDocTypeExtension());
            q.put("release", fc.getSapRelease() == null ? "" : fc.getSapRelease());
            try {
                // The name is URL-encoded so it stays a single path segment; for example "A/B"
                // becomes "A%2FB".
                _fetched.add(get("/sap/idoc/types/" + URLEncoder.encode(fc.getIDocTypeName(), StandardCharsets.UTF_8), q));
            }
            catch (Exception e) {
                _status.addItem(IStatus.ERROR, StatusItemImpl.CODE_EXCEPTION, e);
                return false;
            }
            if (!listener.fetched(sr))
                return false;
        }
        return true;
    }

    public List<JsonNode> getFetched()
    {
        return _fetched;
    }

    /** The base URL of the system: http://host:80NN unless host gives a port or a URL. */
    protected String baseUrl()
    {
        // Examples: host "sap1" with sysnr "00" gives the http scheme on "sap1:8000"; "sap1:50000"
        // keeps its port; a value containing "://" is used as given. The sysnr is appended as is,
        // so "5" would give port 805.
        String host = _connection.getSapHost().trim();
        // All trailing slashes are removed because get() appends paths that start with "/".
        if (host.contains("://"))
            return host.replaceAll("/+$", "");
        return "http://" + host + (host.contains(":") ? "" : ":80" + _connection.getSapSysnr());
    }

    protected JsonNode get(String path, Map<String, String> params) throws IOException, InterruptedException
    {
        // Checked before building the URL, so calls made before connect() fail without any network
        // access.
        if (_client == null)
            throw new IOException("Not connected to " + _connection.getSapHost());
        // Insertion order decides both the result and the order of the URL: the connection options
        // go in first, the call's parameters overwrite any option with the same key, and
        // sap-client and sap-language are put in last, overriding both.
        Map<String, String> q = new LinkedHashMap<>();
        if (_connection.getSapOptionConnectionProperties() != null)
            q.putAll(_connection.getSapOptionConnectionProperties());
        q.putAll(params);
        q.put("sap-client", _connection.getSapClient());
        q.put("sap-language", _connection.getSapLanguage());
        StringBuilder url = new StringBuilder(baseUrl()).append(path).append('?');
        // Null values are sent as empty strings; every pair is followed by '&', so the URL ends
        // with one.
        for (Map.Entry<String, String> e : q.entrySet())
            url.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8)).append('&');
        // Both user and password are placed in the Basic header as UTF-8 base64 of
        // "user:password".
        String auth = _connection.getSapUser() + ":" + _connection.getSapPassword();
        // Each request is limited to 60 seconds, separate from the client's 20-second connect
        // timeout.
        HttpRequest req = HttpRequest.newBuilder(URI.create(url.toString())).timeout(Duration.ofSeconds(60))
            .header("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)))
            .header("Accept", "application/json").GET().build();
        HttpResponse<String> r = _client.send(req, HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 becomes an IOException that includes the response body; the
        // callers record it in the status.
        if (r.statusCode() != 200)
            throw new IOException("SAP system " + _connection.getSapHost() + " answered " + r.statusCode() + ": " + r.body());
        return new ObjectMapper().readTree(r.body());
    }
}
