/*
 * Feeds a JFace tree viewer from a BaseNode tree, serving as both its content provider and its
 * label provider. The viewer's input either goes through getChildren, which reads a node's
 * read-only children by index, or is an array taken as the root elements. getParent walks back up
 * the tree. Text comes from toString, while icon, font and foreground are each delegated through
 * handler() to the node type's GuiHandler. When no handler applies, null is returned so the viewer
 * falls back to its own defaults.
 */
package com.valtano.gui;

import com.valtano.base.BaseNode;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * Content and label provider over nodes: the children of a node are its (read-only) children,
 * the label its text, and icon, font and colour come from the GUI handler of its type. An input
 * node lists its children, an array lists itself.
 */
public class LabelAndContentProviderImpl extends LabelProvider
        implements ILabelProvider, ITreeContentProvider, IFontProvider, IColorProvider
{
    /** The tree served, null when none. */
    protected GuiTree _tree;

    /**
     * Leaves _tree null, for use without a particular tree.
     */
    public LabelAndContentProviderImpl()
    {
    }

    public LabelAndContentProviderImpl(GuiTree tree)
    {
        _tree = tree;
    }

    /**
     * The array is returned as is, so its elements become the roots; any other input shows its
     * children, or nothing when it is not a BaseNode.
     */
    public Object[] getElements(Object input)
    {
        if (input instanceof Object[])
            return (Object[])input;
        return getChildren(input);
    }

    public Object[] getChildren(Object parent)
    {
        // Anything that is not a BaseNode gets an empty array, never null.
        return parent instanceof BaseNode ? getBaseNodeArray((BaseNode)parent) : new Object[0];
    }

    /** The children shown under <code>node</code>. */
    protected Object[] getBaseNodeArray(BaseNode node)
    {
        // Sized from the read-only count and filled by index; a node with 3 read-only children
        // gives [child 0, child 1, child 2].
        Object[] children = new Object[node.getReadOnlyChildCount()];
        for (int i = 0; i < children.length; i++)
            children[i] = node.getReadOnlyChildAt(i);
        return children;
    }

    public Object getParent(Object element)
    {
        // Null for anything that is not a BaseNode.
        return element instanceof BaseNode ? ((BaseNode)element).getParentBaseNode() : null;
    }

    public boolean hasChildren(Object element)
    {
        if (!(element instanceof BaseNode))
            return false;
        BaseNode node = (BaseNode)element;
        // Since && binds tighter than ||, the null check guards only the type branch. A node with
        // no children whose type is always-has-children still gets an expand arrow; with no
        // children and a null type node the result is false.
        return node.getReadOnlyChildCount() > 0 || node.getBaseTypeNode() != null
                && node.getBaseTypeNode().isAlwaysHasChildren();
    }

    protected static GuiHandler handler(Object element)
    {
        // Null when the element is not a BaseNode, has no type node, or its type's handler is not
        // a GuiHandler.
        if (element instanceof BaseNode && ((BaseNode)element).getBaseTypeNode() != null) {
            Object h = ((BaseNode)element).getBaseTypeNode().getGuiHandler();
            if (h instanceof GuiHandler)
                return (GuiHandler)h;
        }
        return null;
    }

    @Override
    public String getText(Object element)
    {
        // A null element shows as an empty label instead of failing.
        return element == null ? "" : element.toString();
    }

    @Override
    public Image getImage(Object element)
    {
        // The cast is reached only with a non-null handler, which handler() returns only for a
        // BaseNode.
        GuiHandler h = handler(element);
        return h == null ? null : h.getLabelIcon((BaseNode)element);
    }

    public Font getFont(Object element)
    {
        GuiHandler h = handler(element);
        return h == null ? null : h.getLabelFont((BaseNode)element);
    }

    public Color getForeground(Object element)
    {
        GuiHandler h = handler(element);
        return h == null ? null : h.getLabelForegroundColor((BaseNode)element);
    }

    public Color getBackground(Object element)
    {
        // Always null, so rows keep the tree's own background.
        return null;
    }
}
