package com.valtano.base;

/**
 * A tree view over nodes, as the model sees it.
 */
public interface IBaseTree
{
    /** The kind of tree (what it shows), as set by its owner. */
    int getType();

    BaseNode getRootNode();

    void setRootNode(BaseNode node);

    void selectNode(BaseNode node);

    /** options: 2 user select, 8 reactivation, 16 clear the other side when node is null. */
    void selectNode(BaseNode node, int options);

    /** Selects as if the user had clicked the node. */
    void userSelectNode(BaseNode node);

    void expandNode(BaseNode node);

    void expandNodeAndChildren(BaseNode node);

    void expandAll();
}
