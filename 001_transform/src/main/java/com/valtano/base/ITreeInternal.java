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

    void removeNodeSelectListener(NodeSelectListener listener);
}
