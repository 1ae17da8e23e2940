package com.valtano.transform.rep.json;

import com.valtano.transform.struct.RepNode;

/**
 * The JSON representation (type 177).
 */
public class JsonRepNode extends RepNode
{
}
