package com.valtano.transform.editor;

import com.valtano.base.BaseNode;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.NavigationLocation;

/**
 * A place in the navigation history of a main-object editor: the node the user selected there.
 * Going back or forward to it selects the node again.
 */
public class EmoLocation extends NavigationLocation
{
    /** The node the user selected; null for an empty location */
    BaseNode _node;

    public EmoLocation(EditorMainObjectImpl emo)
    {
        super(emo);
    }

    @Override
    public boolean mergeInto(INavigationLocation currentLocation)
    {
        return (currentLocation instanceof EmoLocation)
            && ((EmoLocation)currentLocation)._node == _node;
    }

    @Override
    public void restoreLocation()
    {
        if (_node != null && !_node.isDeleted()) {
            Editor.getEditor().showNode(_node, 0);
        }
    }

    /** A selected node is not kept across sessions */
    @Override
    public void saveState(IMemento memento)
    {
    }

    @Override
    public void restoreState(IMemento memento)
    {
    }

    @Override
    public void update()
    {
    }

    @Override
    public String toString()
    {
        return "EmoLocation: " + _node;
    }
}
