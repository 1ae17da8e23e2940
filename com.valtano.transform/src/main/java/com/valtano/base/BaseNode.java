package com.valtano.base;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * A node of the model: it has a type, a parent, children and bean-like properties.
 */
public interface BaseNode extends Comparable<BaseNode>
{
    /** Transfer actions of uiDrop (the DND operation values). */
    int TRANSFER_COPY = 1;
    int TRANSFER_MOVE = 2;

    BaseTypeNode getBaseTypeNode();

    int getTypeNumber();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    BaseNode getParentBaseNode();

    int getChildCount();

    BaseNode getChildAt(int index);

    Object[] childrenArray();

    BaseNode findChildByName(String name);

    /** The children shown read-only (e.g. inherited ones included); by default the children. */
    int getReadOnlyChildCount();

    BaseNode getReadOnlyChildAt(int index);

    /** Resolves a path as given by getIdentifyingPath, starting at this node. */
    BaseNode findChildByPath(String path);

    /** True for the top node of a tree inside its main node. */
    boolean isRoot();

    boolean isDeleted();

    /** The path of names (PathUtils.SEPARATOR_CHAR) from the top node of the main node. */
    String getIdentifyingPath();

    /** The main node's workspace path followed by the identifying path. */
    String getFullIdentifyingPath();

    String pathDisplayString();

    String listDisplayString();

    String linkLabelString();

    /** The node whose properties are shown for this node. */
    BaseNode getPropertiesNode();

    BaseMainNode getMainNode();

    /** The file of the main node. */
    IFile getResource();

    IProject getProjectNode();

    AppRuntime getRuntime();

    AppEditor getEditor();

    IBaseTree getTree();

    void setTree(IBaseTree tree);

    /** Records a change of this node: the main node becomes dirty, listeners are told. */
    void modified(int what);

    void fireRefresh();

    /** The label of the node changed: listeners are told. */
    void treeCellModified();

    void treeStringModified();

    /** Checks the node's main node and shows what is wrong. */
    void uiValidate(int options);

    /** Writes the tree from this node as CSV: one row per node (BaseNodeImpl.exportToCsv). */
    void exportToCsv(java.io.Writer out) throws java.io.IOException;

    /** Inserts this node under parent at index (-1: at the end); not undoable. */
    void nodeInsert(BaseNode parent, IBaseTree tree, int index);

    /** Removes this node from its parent; not undoable. */
    void nodeDelete();

    void addListener(IDeltaListener listener);

    void removeListener(IDeltaListener listener);

    /** A deep copy of this node, not attached to any parent. */
    BaseNode cloneNode(int options);

    /** Adds to the composite an undoable removal of this node. */
    void doDelete(TreeActionComposite action);

    /** Puts a copy of this node on the clipboard and adds its removal to the composite. */
    void doCut(IBaseTree tree, TreeActionComposite action);

    /** Adds to the composite the insertion of a copy of the clipboard node at index. */
    void doPaste(IBaseTree tree, int index, TreeActionComposite action, boolean select);

    void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused);

    /**
     * Inserts a copy of source under this node at index, added to action (done at once) or, with no
     * action, done alone as an undoable edit. Refused with a PasteException for a main node.
     */
    void doPaste(IBaseTree tree, BaseNode source, int flags, int index, Object unused, TreeActionComposite action);

    /** The transfer action (TRANSFER_COPY/MOVE) to use when this node is dropped onto target. */
    int getPreferredTransferAction(IBaseTree tree, int dndOperation, BaseMainNode target);

    /** True when source may be pasted or dropped here; a refusal is a PasteException. */
    boolean allowsPaste(IBaseTree tree, BaseNodeImpl source, int transferAction);

    /** Drops source on this node: a copy is pasted, and with TRANSFER_MOVE the source is removed. */
    void uiDrop(IBaseTree tree, BaseNode source, int transferAction, int index, boolean select);
}
