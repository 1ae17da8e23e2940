package com.valtano.transform.rep.json;

import java.io.IOException;
import java.io.Reader;

/**
 * Records, while active (the JSON location view is open), where the values of the JSON
 * documents read are: the JSON reader hands each document text to record.
 */
public class JsonLocatorService
{
    protected static final JsonLocatorService _instance = new JsonLocatorService();

    protected volatile boolean        _active;
    protected JsonLocationCache.Node  _cache = new JsonLocationCache.Node(JsonLocationCache.ROOT, null);

    public static JsonLocatorService getInstance()
    {
        return _instance;
    }

    public boolean isActive()
    {
        return _active;
    }

    public void setActive(boolean active)
    {
        _active = active;
    }

    public synchronized void clearCache()
    {
        _cache = new JsonLocationCache.Node(JsonLocationCache.ROOT, null);
    }

    public synchronized JsonLocationCache.Node getCache()
    {
        return _cache;
    }

    /** Adds the locations of a document when active; a document that is not JSON adds what was read of it. */
    public synchronized void record(Reader document)
    {
        if (!_active)
            return;
        try {
            JsonLocationCache.record(_cache, document);
        }
        catch (IOException e) {
            // the reader reports the malformed document itself
        }
    }
}
