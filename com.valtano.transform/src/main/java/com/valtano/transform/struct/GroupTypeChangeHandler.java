/*
 * Handles edits to an element's group type. An ordinary change becomes a plain property-change
 * action. A change to the map type (6) on an element that does not already have the map shape
 * becomes a composite action: it inserts an entry/key/value subtree, moves the first child into
 * the value slot and deletes the other children. Before such an edit, the validator asks for
 * confirmation whenever children would be lost. setEditedNode must be called before validate,
 * because the one lazily created validator keeps the node it was given.
 */
package com.valtano.transform.struct;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseNode;
import com.valtano.base.IBaseTree;
import com.valtano.base.TreeAction;
import com.valtano.base.TreeActionCommon;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.AbstractNodePropertyChangeHandler;
import com.valtano.gui.NodePropertyChangeHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class GroupTypeChangeHandler extends AbstractNodePropertyChangeHandler {
    /**
     * These three names are used both to build the map shape and to recognize it, so changing one
     * affects both paths.
     */
    private static final String ENTRY = "entry"; //$NON-NLS-1$
    private static final String KEY = "key"; //$NON-NLS-1$
    private static final String VALUE = "value"; //$NON-NLS-1$

    private AppEditor editor;
    private GroupTypeValidator validator;

    public GroupTypeChangeHandler(AppEditor editor) {
        this.editor = editor;
    }

    public void setEditedNode(BaseNode node) {
        // Stores the node in the shared validator; validate later reads this node, so a stale or
        // unset node makes validate work on the wrong element or fail.
        getGroupTypeValidator().setNode((ElemNode) node);
    }

    /**
     * Any value that is not an Integer, including null, counts as not a map change.
     */
    protected boolean isChangeToMapType(Object newValue) {
        // Group type 6: map
        if (newValue instanceof Integer) {
            if (((Integer) newValue).intValue() == 6) {
                return true;
            }
        }
        return false;
    }

    public TreeActionCommon getPropertyChangeAction(String label, BaseNode node, Object oldValue, Object newValue,
            String ptyName) {

        // A change to map on a node already shaped entry/key/value, or any change to another group
        // type, takes the plain path. Only a real reshaping builds the composite action.
        ElemNode elemNode = (ElemNode) node;
        // If the change is to a map type and it doesn't already look like a
        // map then do a special processing

        if (!isChangeToMapType(newValue) || hasMapTypeElements(elemNode)) {
            return createPropValueChangeAction(label, node, oldValue, newValue, ptyName);
        }

        // This is a change to map type, doesn't already look like a map
        // change its children to look like a map
        return createNewMapElemAction(label, elemNode);
    }

    public NodePropertyChangeHandler.Validator getValidator() {
        return getGroupTypeValidator();
    }

    /**
     * Created on first use and then reused for the handler's lifetime, so getValidator and
     * setEditedNode always share one instance.
     */
    protected GroupTypeValidator getGroupTypeValidator() {
        if (validator == null) {
            validator = new GroupTypeValidator();
        }
        return validator;
    }

    private class GroupTypeValidator implements NodePropertyChangeHandler.Validator {
        private ElemNode node;

        public void setNode(ElemNode node) {
            this.node = node;
        }

        public boolean validate(Object newValue) {
            // If the change is to a map type and it doesn't already look like a
            // map then warn the user that we will do some dire things

            if (isChangeToMapType(newValue) && !hasMapTypeElements(node) && !node.isPrimitive() &&
                // With at most one child nothing gets deleted, so no warning
                node.getChildCount() > 1) {

                // The warning appears only when reshaping would delete children: a non-primitive
                // node with more than one child. For example, three children means two are
                // deleted, so the user is asked.
                String title = GuiMessages.GroupTypeChangeHandler_title;
                String message = GuiMessages.GroupTypeChangeHandler_message;

                MessageDialog dialog =
                    new MessageDialog(Display.getDefault().getActiveShell(), title, null, message, MessageDialog.WARNING,
                        new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);

                // Any answer other than the OK button vetoes the change.
                int open = dialog.open();
                if (open != Window.OK) {
                    return false;
                }
            }
            return true;
        }
    }

    protected boolean hasMapTypeElements(ElemNode node) {
        // Map shape means exactly one child named "entry" that is an array with two children: a
        // primitive string named "key" followed by a child named "value". The order of those two
        // children matters.
        if (node.isPrimitive()) {
            // It's primitive, doesn't have children
            return false;
        }

        if (node.getChildCount() != 1) {
            // A map has exactly one child
            return false;
        }

        // If the child is an entry... return true
        return isMapEntry((ElemNode) node.getChildAt(0));
    }

    protected boolean isMapEntry(ElemNode childNode) {
        if (childNode.isArray() && ENTRY.equals(childNode.getName())
            && childNode.getChildCount() == 2) {
            // It's an array, named entry, one with two children
            if (isKey((ElemNode) childNode.getChildAt(0)) && isValue((ElemNode) childNode.getChildAt(1))) {
                return true;
            }
        }
        return false;
    }

    protected boolean isKey(ElemNode keyNode) {
        // Data type 2: string
        if (keyNode.isPrimitive() && keyNode.getDataType() == 2
            && KEY.equals(keyNode.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Only the name is checked, so a value of any type or shape matches.
     */
    protected boolean isValue(ElemNode valueNode) {
        // Technically the value can be anything, we are just looking for
        // something that matches the "shape"
        return VALUE.equals(valueNode.getName());
    }

    /**
     * Change this element into a map entry.
     * @param label 
     */
    protected TreeActionCommon createNewMapElemAction(String label, final ElemNode node) {

        final IBaseTree tree = node.getTree();

        // Find the first child, it will become the value
        final ElemNode mapValueCandidateNode = getMapValueCandidate(node);

        // All other children need to be deleted
        final List<ElemNode> nodesToDelete = getNodesToDelete(node);

        // nodesToDelete is collected before any edit, because inserting the entry at index 0
        // shifts the original children's indexes. Suppression is ended in the finally block, so it
        // is balanced even if building the action throws.
        editor.suppressGuiUpdateBegin(2);
        try {
            // We need to do this before we create other items,
            // as this may get destroyed in the operations
            // below
            final int dataFormat = node.getDataFormat();
            final int dataType = node.getDataType();
            final int decimalPositions = node.getDecimalPositions();

            TreeActionComposite action = new TreeActionComposite(label, editor);

            // change the group to be a map
            changePropertyValue(node, node.getGroupType(), 6, "groupType", action);

            // Create the entry child
            TreeAction actionChild =
                node.getBaseTypeNode().createChildNode(tree, node, 0, ENTRY, 1, false);
            // The entry goes in at index 0, and the key goes in at index 0 of the entry, so the
            // moved or new value always ends up at entry index 1.
            final ElemNode entryNode = (ElemNode) actionChild.getNewNode();
            action.add(actionChild);

            // Let the entry occur any number of times
            changePropertyValue(entryNode, entryNode.getOccurMaxTimes(), -1, "occurMaxTimes", action);

            // create the key node
            actionChild =
                node.getBaseTypeNode().createChildNode(tree, entryNode, 0, KEY, 1, false);
            ElemNode keyNode = (ElemNode) actionChild.getNewNode();
            action.add(actionChild);

            // Make the key required
            changePropertyValue(keyNode, keyNode.getOccurMinTimes(), 1, "occurMinTimes", action);

            final ElemNode valueNode;
            // Figure out what to do for the value end of the entry
            if (mapValueCandidateNode != node) {
                // It's not the map node itself, it will become the value
                mapValueCandidateNode.doCut(tree, action);
                // The first child is cut and pasted as the entry's second child. For example,
                // children a, b, c become entry(key, value=a), and b and c are deleted.
                entryNode.doPaste(tree, 1, action, false);

                // Get the newly created value node
                valueNode = (ElemNode) entryNode.getChildAt(1);

                // might not have gotten the correct name from the paste,
                // make sure it is "value"
                changePropertyValue(valueNode, valueNode.getName(), VALUE, "name", action);

                // Null when the node had at most one child, so there is nothing else to delete.
                if (nodesToDelete != null) {
                    deleteOtherNodes(nodesToDelete, action);
                }
            } else {
                // Create the value child
                actionChild =
                    node.getBaseTypeNode().createChildNode(tree, entryNode, 1, VALUE, 1,
                        false);
                // A childless node is its own candidate, so a fresh value child is created and
                // takes the node's captured type, format and decimal positions.
                valueNode = (ElemNode) actionChild.getNewNode();
                action.add(actionChild);

                // move in the basic type information
                changePropertyValue(valueNode, valueNode.getDataType(), dataType, "dataType", action);
                changePropertyValue(valueNode, valueNode.getDataFormat(), dataFormat, "dataFormat", action);
                changePropertyValue(valueNode, valueNode.getDecimalPositions(), decimalPositions,
                    "decimalPositions", action);
            }

            // If the value node is optional, make it required
            if (valueNode.getOccurMinTimes() < 1) {
                // The value is made required whether it was moved or newly created.
                changePropertyValue(valueNode, valueNode.getOccurMinTimes(), 1, "occurMinTimes", action);
            }

            // For what codes 4 and 10 the node is refreshed and selected; code 4 also expands the
            // new entry. The tree null check guards nodes that are not shown in a tree.
            action.setPostActionRunnable(new TreeActionComposite.PostActionRunnable() {
                protected void run(int what) {
                    switch (what) {
                    case 4:
                        node.fireRefresh();
                        if (tree != null) {
                            tree.expandNode(node);
                            tree.expandNode(entryNode);
                            tree.selectNode(node);
                        }
                        break;
                    case 10:
                        node.fireRefresh();
                        if (tree != null) {
                            tree.expandNode(node);
                            tree.selectNode(node);
                        }
                        break;
                    }
                }
            });
            return action;
        } finally {
            editor.suppressGuiUpdateEnd(2);
        }
    }

    /**
     * Returns the node itself when it has no children; the caller detects this case by comparing
     * identity.
     */
    protected ElemNode getMapValueCandidate(ElemNode node) {
        if (node.getChildCount() > 0) {
            return (ElemNode) node.getChildAt(0);
        }
        return node;
    }

    /**
     * Collects children 1 through n-1. For example, children a, b, c give [b, c], and a node with
     * one child gives null.
     */
    protected List<ElemNode> getNodesToDelete(ElemNode node) {
        if (node.getChildCount() > 1) {
            List<ElemNode> nodesToDelete = new ArrayList<ElemNode>();
            for (int i = 1; i < node.getChildCount(); i++) {
                nodesToDelete.add((ElemNode) node.getChildAt(i));
            }
            return nodesToDelete;
        }
        return null;
    }

    protected void deleteOtherNodes(List<ElemNode> nodesToDelete, TreeActionComposite action) {
        for (ElemNode nodeToDelete : nodesToDelete) {
            // Each delete is recorded into the same composite action, so it becomes part of the
            // map conversion.
            nodeToDelete.doDelete(action);
        }
    }

}
