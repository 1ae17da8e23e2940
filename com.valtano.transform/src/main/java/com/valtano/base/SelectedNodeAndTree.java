package com.valtano.base;

/** A part that has a selected node in one of its trees. */
public interface SelectedNodeAndTree
{
    BaseNode getSelectedNode();

    IBaseTree getSelectedTree();
}
