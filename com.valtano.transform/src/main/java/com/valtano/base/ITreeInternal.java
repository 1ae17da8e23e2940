package com.valtano.base;

/**
 * The set-up side of a node tree, used by the editors that own it.
 */
public interface ITreeInternal extends IBaseTree
{
    void setType(int type);

    void setNumber(int number);

    void setMainNode(BaseMainNode mainNode);

    void setRootVisible(boolean visible);

    void setExpandOnPaste(boolean expand);

    /** The node type whose popup menu the tree shows. */
    void setTreePopupType(BaseTypeNode type);

    void addNodeSelectListener(NodeSelectListener listener);

    /** The node holding the expression the tree shows (new nodes of an empty tree go into it); null for none. */
    void setEnclosingNode(BaseNode node);

    /** The node that a paste into the tree's empty space goes to. */
    void setTreePasteNode(BaseNode node);

    void removeNodeSelectListener(NodeSelectListener listener);
}
