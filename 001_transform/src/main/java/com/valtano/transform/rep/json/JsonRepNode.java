package com.valtano.transform.rep.json;

import com.valtano.transform.struct.RepNode;

/**
 * The JSON representation (type 177).
 */
public class JsonRepNode extends RepNode
{
    protected boolean _prettyPrint = true;
    protected boolean _rootAsArray;

    public boolean isPrettyPrint() { return _prettyPrint; }
    public void setPrettyPrint(boolean v) { _prettyPrint = v; }
    public boolean isRootAsArray() { return _rootAsArray; }
    public void setRootAsArray(boolean v) { _rootAsArray = v; }
}
