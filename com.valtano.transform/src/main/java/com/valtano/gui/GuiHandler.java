package com.valtano.gui;

import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * The GUI side of a node type (BaseTypeNode.getGuiHandler()): how its nodes look in trees and what
 * a double click does.
 */
public interface GuiHandler
{
    /** The icon of the type. */
    Image getIcon();

    /** The icon of <code>node</code> in a tree. */
    Image getLabelIcon(BaseNode node);

    /** The font of <code>node</code> in a tree, null for the tree's own. */
    Font getLabelFont(BaseNode node);

    /** The text colour of <code>node</code> in a tree, null for the tree's own. */
    Color getLabelForegroundColor(BaseNode node);

    /**
     * Fills the popup menu of <code>tree</code> for its selected node (or, with none, for the
     * tree's popup type).
     */
    void initPopup(IMenuManager mm, GuiTree tree, boolean standardItemsPresent);

    /** The user double-clicked <code>node</code> (in <code>tree</code>, null when not in a tree). */
    void doDoubleClick(IBaseTree tree, BaseNode node);
}
