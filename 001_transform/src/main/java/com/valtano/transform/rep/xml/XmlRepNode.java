package com.valtano.transform.rep.xml;

import com.valtano.transform.struct.RepNode;

/**
 * The XML representation (type 172).
 */
public class XmlRepNode extends RepNode
{
    protected boolean _prettyPrint = true;
    protected boolean _outputXmlDeclaration = true;

    public boolean isPrettyPrint() { return _prettyPrint; }
    public void setPrettyPrint(boolean v) { _prettyPrint = v; }
    public boolean isOutputXmlDeclaration() { return _outputXmlDeclaration; }
    public void setOutputXmlDeclaration(boolean v) { _outputXmlDeclaration = v; }
}
