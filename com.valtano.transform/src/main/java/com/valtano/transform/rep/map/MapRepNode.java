package com.valtano.transform.rep.map;

import com.valtano.transform.struct.RepNode;

/**
 * The map representation (type 178): documents are Java maps and lists.
 */
public class MapRepNode extends RepNode
{
}
