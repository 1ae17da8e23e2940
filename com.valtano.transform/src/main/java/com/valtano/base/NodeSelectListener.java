package com.valtano.base;

/** Told when the selected node of a tree changes. */
public interface NodeSelectListener
{
    void selectionChanged(IBaseTree tree, BaseNode node, boolean userSelect);
}
