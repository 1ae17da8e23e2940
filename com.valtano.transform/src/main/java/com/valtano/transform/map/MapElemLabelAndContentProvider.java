/*
 * Supplies tree children for map element nodes. It picks between the map element's own visible
 * children and the visible children of an element node, depending on the editor map's
 * show-only-visible setting for the input or output side. Nodes that are not map elements go to
 * the inherited behaviour.
 */
package com.valtano.transform.map;

import com.valtano.base.BaseNode;
import com.valtano.gui.LabelAndContentProviderImpl;
import com.valtano.transform.editor.EditorMap;
import com.valtano.transform.struct.ElemNode;

public class MapElemLabelAndContentProvider extends LabelAndContentProviderImpl
{
    protected EditorMap _editorMap;

    public MapElemLabelAndContentProvider(EditorMap mapNode)
    {
        _editorMap = mapNode;
    }

    @Override
    protected Object[] getBaseNodeArray(BaseNode node)
    {
        // A map element whose getElemNode is non-null, on a side where only visible items are
        // shown, lists its own visible children. Otherwise, the element node returned by
        // getElemNodeOfChildrenToShow supplies read-only visible children.
        if (node instanceof MapElemNode)
        {
            MapElemNode mapElem = (MapElemNode)node;

            if (mapElem.getElemNode() != null
                && _editorMap.isShowOnlyVisible(mapElem.isInput()))
            {
                return mapElem.getVisibleChildren().toArray();
            }

            ElemNode elemNode = mapElem.getElemNodeOfChildrenToShow();
            if (elemNode != null)
            {
                return elemNode.getReadOnlyVisibleChildren().toArray();
            }
        }
        // Also reached by a MapElemNode that has no element node of children to show.
        return super.getBaseNodeArray(node);
    }

}
