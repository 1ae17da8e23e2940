package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * Properties/GetSequenceFromLocalFile: The next number of a sequence kept in a local file.
 */
public class GetSequenceFromLocalFileNode extends FuncNode
{
    protected String _fileName;

    public String getFileName()
    {
        return _fileName;
    }

    public void setFileName(String fileName)
    {
        _fileName = fileName;
    }
}
