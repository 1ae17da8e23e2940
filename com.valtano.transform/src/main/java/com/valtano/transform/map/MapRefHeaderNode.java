package com.valtano.transform.map;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.IBaseTree;
import com.valtano.base.PasteException;
import com.valtano.base.TreeActionComposite;

/**
 * The node under a standard map that holds its MapRefNodes (type 201). A map pasted on it becomes
 * a parent map; the GUI handler of type 202 asks for the anchors.
 */
public class MapRefHeaderNode extends BaseNodeImpl
{
    /** Asks the user for the element of this map where a parent map's root attaches. */
    public interface GuiHandler
    {
        /** The chosen element under rootMapElem; a PasteException when the user cancels. */
        MapElemNode getAttachElem(MapElemNode rootMapElem, MapElemNode parentRootMapElem, boolean input);
    }

    public void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused,
                        TreeActionComposite action)
    {
        StandardMapNode map = (StandardMapNode)getMainNode();
        if (!(source instanceof StandardMapNode) || source == map)
            throw new PasteException("Only another map can be a parent map");
        StandardMapNode parent = (StandardMapNode)source;
        Object h = getBaseTypeNode().findType(202).getGuiHandler();
        if (!(h instanceof GuiHandler))
            throw new PasteException("No way to choose where the parent map attaches", false);
        MapElemNode in = ((GuiHandler)h).getAttachElem(map.getInputMapElem(), parent.getInputMapElem(), true);
        MapElemNode out = ((GuiHandler)h).getAttachElem(map.getOutputMapElem(), parent.getOutputMapElem(), false);
        TreeActionComposite a = action != null ? action : new TreeActionComposite("Add parent map", getEditor());
        map.addParentMap(parent, in, out, a);
        if (action == null)
            a.doAction();
    }
}
