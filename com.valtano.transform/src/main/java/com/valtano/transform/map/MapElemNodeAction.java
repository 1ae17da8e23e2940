/*
 * A JFace action with a title that holds a settable MapElemNode, which starts as null until
 * setMapElemNode is called.
 */
package com.valtano.transform.map;

import org.eclipse.jface.action.Action;

public class MapElemNodeAction extends Action
{
    private MapElemNode node;
    
    public MapElemNodeAction(String title)
    {
        super(title);
    }

    public void setMapElemNode(MapElemNode node)
    {
        this.node = node;
    }
    
    public MapElemNode getMapElemNode()
    {
        return node;
    }
}
