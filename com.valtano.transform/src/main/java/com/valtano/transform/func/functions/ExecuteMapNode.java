/*
 * Function node holding the path of the map to run as a plain string, null until set, with one
 * argument label for the input.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Map/Execute: Runs another map on the input.
 */
public class ExecuteMapNode extends FuncNode
{
    public ExecuteMapNode()
    {
        setArgNames("Input");
    }

    protected String _mapPath;

    public String getMapPath()
    {
        return _mapPath;
    }

    public void setMapPath(String mapPath)
    {
        _mapPath = mapPath;
    }
}
