/*
 * Records one parent-map link as the parent map's full path, two element paths taken relative to
 * this map's own input and output roots, and a reverse flag. The parent map node is cached and
 * looked up again when missing or deleted. The anchors are not cached: each call resolves the
 * stored path against the owning map's current roots, so they follow a root replacement as long as
 * the same path exists there.
 */
package com.valtano.transform.map;

import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;

/**
 * A parent map of a standard map (type 202): the parent map's path and the paths of this map's
 * input and output elements where the parent's roots attach (the anchors).
 */
public class MapRefNode extends BaseNodeImpl
{
    protected String  _parentMapPath;
    protected String  _inputMapElemPath;
    protected String  _outputMapElemPath;
    protected boolean _reverseMapping;
    /**
     * Cache of the lookup of _parentMapPath; cleared when that path is set directly.
     */
    protected MapNode _parentMap;

    public String getParentMapPath()
    {
        return _parentMapPath;
    }

    public void setParentMapPath(String path)
    {
        _parentMapPath = path;
        _parentMap = null;
    }

    public String getInputMapElemPath()
    {
        return _inputMapElemPath;
    }

    public void setInputMapElemPath(String path)
    {
        _inputMapElemPath = path;
    }

    public String getOutputMapElemPath()
    {
        return _outputMapElemPath;
    }

    public void setOutputMapElemPath(String path)
    {
        _outputMapElemPath = path;
    }

    public boolean isReverseMapping()
    {
        return _reverseMapping;
    }

    public void setReverseMapping(boolean reverse)
    {
        _reverseMapping = reverse;
    }

    public MapNode getParentMap()
    {
        // A deleted cached map is dropped and the path looked up again, so a map found again at
        // the same path replaces it; a failed lookup leaves null and retries next call.
        if (_parentMap == null || _parentMap.isDeleted()) {
            BaseMainNode n = _parentMapPath == null ? null : getRuntime().findMainNodeFullPath(_parentMapPath);
            _parentMap = n instanceof MapNode ? (MapNode)n : null;
        }
        return _parentMap;
    }

    public void setParentMap(MapNode map)
    {
        _parentMap = map;
        _parentMapPath = map == null ? null : map.getFullIdentifyingPath();
        // The name is copied from the parent map only when it is set here and is not kept in step
        // afterwards.
        setName(map == null ? null : map.getName());
    }

    protected MapElemNode anchor(MapElemNode root, String path)
    {
        // A null root or path, a path that finds nothing, or a hit that is not a MapElemNode all
        // give null.
        BaseNode n = root == null || path == null ? null : root.findChildByPath(path);
        return n instanceof MapElemNode ? (MapElemNode)n : null;
    }

    /** The input element of this map where the parent's input root attaches. */
    public MapElemNode getInputMapElem()
    {
        MapNode map = (MapNode)getMainNode();
        return map == null ? null : anchor(map.getInputMapElem(), _inputMapElemPath);
    }

    public void setInputMapElem(MapElemNode elem)
    {
        // The stored identifying path is what getInputMapElem later looks up with findChildByPath
        // under the input root.
        _inputMapElemPath = elem == null ? null : elem.getIdentifyingPath();
    }

    public MapElemNode getOutputMapElem()
    {
        MapNode map = (MapNode)getMainNode();
        return map == null ? null : anchor(map.getOutputMapElem(), _outputMapElemPath);
    }

    public void setOutputMapElem(MapElemNode elem)
    {
        _outputMapElemPath = elem == null ? null : elem.getIdentifyingPath();
    }
}
