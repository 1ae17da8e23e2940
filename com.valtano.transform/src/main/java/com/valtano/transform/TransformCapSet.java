package com.valtano.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The capabilities of the product as installed: the capability bits granted per category and the
 * data plug-ins whose projects are loaded. The standalone designer is granted the bits its code
 * checks; there is no licence check.
 */
public class TransformCapSet
{
    protected static TransformCapSet    _instance;

    protected final Map<Integer, Integer> _grants            = new HashMap<>();
    protected final List<String>          _toLoadDataPlugins = new ArrayList<>();
    protected final List<MapType>         _mapTypes          = new ArrayList<>();
    protected TransformCap                _cap;

    public static synchronized TransformCapSet getInstance()
    {
        if (_instance == null)
            _instance = new TransformCapSet();
        return _instance;
    }

    public static synchronized void resetTest()
    {
        _instance = null;
    }

    protected TransformCapSet()
    {
        grant(3, 4);                                    // default project
        grant(6, 1024);                                 // general preference page
        grant(8, 1 | 8);                                // inheritance search, test cases
        grant(9, 524288);                               // namespace links
        grant(10, 1 | 4 | 8 | 256 | 65536 | 131072 | 262144);    // maps
        grant(11, 1 | 4 | 256 | 65536 | 131072 | 262144);        // structures
        grant(12, 1);                                   // functions view
        grant(13, 1 | 4 | 65536 | 131072 | 262144);              // user functions
        grant(14, 1 | 2 | 4 | 65536 | 131072 | 262144);          // namespaces
        grant(16, 2 | 256 | 512);                       // sample documents
        grant(22, 1);                                   // expression search
        grant(30, 1048576);                             // description search
    }

    public void grant(int category, int bits)
    {
        _grants.merge(category, bits, (a, b) -> a | b);
    }

    public boolean hasCapability(int category, int bit)
    {
        Integer bits = _grants.get(category);
        return bits != null && (bits & bit) == bit;
    }

    /** The data plug-ins to load; the list is changed in place (Standalone -editexamples). */
    public List<String> getToLoadDataPlugins()
    {
        return _toLoadDataPlugins;
    }

    /** The kinds of map (the map package adds the standard map with its node types). */
    public List<MapType> getMapTypes()
    {
        return _mapTypes;
    }

    public synchronized void addMapType(MapType type)
    {
        for (MapType t : _mapTypes) {
            if (t._class == type._class)
                return;
        }
        _mapTypes.add(type);
    }

    /** The capabilities object the runtime hands out. */
    public synchronized TransformCap getCap()
    {
        if (_cap == null)
            _cap = new TransformCap(this);
        return _cap;
    }
}
