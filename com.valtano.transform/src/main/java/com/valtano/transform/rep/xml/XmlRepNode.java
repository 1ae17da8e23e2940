package com.valtano.transform.rep.xml;

import com.valtano.transform.struct.RepNode;

/**
 * The XML representation (type 172).
 */
public class XmlRepNode extends RepNode
{
}
