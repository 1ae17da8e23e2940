/*
 * Supplies the tree-view behavior for structure elements: write permission, double-click,
 * context-menu entries, icons and label colors. Several decisions depend on the element type, the
 * current tree's type and the current selection, which getEffectiveParent reads to find the node
 * that a value element stands under. Value elements (type 5) can be mapped by pasting them onto
 * that parent, either on double-click in tree type 4 or through a popup entry in tree types 2 and
 * 4. Icons come from getElemIconNumber, which combines element type, parent group type, the
 * new/modified icon state and inheritance, and they are dimmed for invisible elements.
 */
package com.valtano.transform.struct;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.IBaseTree;
import com.valtano.gui.AppPartActions;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiTree;
import com.valtano.transform.Icons;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorContributorStruct;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprHolderNodeGuiHandler;
import com.valtano.transform.map.MapElemNode;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElemNodeGuiHandler extends ExprHolderNodeGuiHandler {
    private static final Logger _log = LoggerFactory.getLogger(ElemNodeGuiHandler.class);

    static public final boolean INHERITED = true;

    public ElemNodeGuiHandler(BaseTypeNode nodeType) {
        super(nodeType);
    }

    /**
     * A node must first pass the superclass check. A null node is then allowed. Otherwise, every
     * node is read-only while the current tree is a map element tree; the check looks at the
     * current tree, not at the node's own tree.
     */
    protected boolean canWrite(BaseNode node) {
        if (!super.canWrite(node)) {
            return false;
        }
        if (node == null) {
            return true;
        }
        IBaseTree tree = getCurrentTree();
        // Nodes in a map element tree cannot be written
        if (MapElemNode.isMapElemTree(tree)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the selected node, or, if it is a value element, the node above
     * it in the selection path.
     */
    protected ExprHolderNode getEffectiveParent() {
        // Assumes the selection is an ITreeSelection with at least one path, and uses only the
        // first path. A value element must have a segment before it in the path, because the
        // second-to-last segment is returned.
        ITreeSelection sel = (ITreeSelection) getCurrentSelection();
        TreePath path = sel.getPaths()[0];
        ExprHolderNode possibleParent = (ExprHolderNode) path.getLastSegment();
        if (!(possibleParent instanceof ElemNode)) {
            return possibleParent;
        }
        ElemNode elemNode = (ElemNode) possibleParent;
        // 5: value element
        if (elemNode.getElemType() != 5) {
            return elemNode;
        }
        // For a selection path [struct, order, value], this returns order, because value is only a
        // placeholder inside its parent.
        return (ExprHolderNode) path.getSegment(path.getSegmentCount() - 2);
    }

    /**
     * Double click on a node.
     */
    public void doDoubleClick(IBaseTree tree, BaseNode node) {
        ElemNode elemNode = (ElemNode) node;
        // getEffectiveParent reads the current selection, not the node argument, so this relies on
        // the double-clicked node being the first selected one.
        if (elemNode.getElemType() == 5 && tree.getType() == 4) {
            // Use the parent of this element as the parent,
            // the value element is just a place holder
            ExprHolderNode parent = getEffectiveParent();
            // Uses the same paste call as the map-value popup action, so a double-click and the
            // menu entry give the same result.
            parent.doPaste(null, elemNode, 256, -1, null);
        } else {
            super.doDoubleClick(tree, elemNode);
        }
    }

    /**
     * Paste in top of popup menu.
     */
    protected void initPopupTop() {
        super.initPopupTop();
        final ElemNode elemNode = (ElemNode) getCurrentNode();
        // Only value elements get the extra top entry. The label depends on the tree type, and any
        // tree type other than 2 or 4 leaves showMapValue false, so nothing is added.
        if (elemNode != null && elemNode.getElemType() == 5) {

            String mapValueText = null;
            boolean showMapValue = false;

            if (getCurrentTree().getType() == 2) {
                showMapValue = true;
                mapValueText = GuiMessages.ElemNodeGuiHandler_MapAsDefaultValue;
            } else if (getCurrentTree().getType() == 4) {
                showMapValue = true;
                mapValueText = GuiMessages.ElemNodeGuiHandler_MapValue;
            }

            final ExprHolderNode parent = getEffectiveParent();
            // When the parent already holds an expression in slot 6, the entry is hidden even
            // though a label was chosen.
            if (parent.getExpr(6) != null) {
                // Don't allow this if already an expression
                showMapValue = false;
            }

            if (showMapValue) {
                Action act = new Action(mapValueText) {
                    public void run() {
                        parent.doPaste(null, elemNode, 256, -1, null);
                    }
                };
                _popup.appendToGroup("group.new", act);
            }
        }
    }

    /**
     * Goto in struct trees.
     */
    protected void initPopupGoto() {
        super.initPopupGoto();
        if (getCurrentNode() == null) {
            return;
        }
        final Editor editor = (Editor) _typeNode.getEditor();
        final ElemNode elemNode = (ElemNode) getCurrentNode();
        // Both goto entries are offered only in tree type 2. Each entry is added only when its
        // lookup is non-null at the moment the menu is built.
        if (getCurrentTree().getType() == 2) {

            // Add the ability to go to inherited file, if we have one
            if (elemNode.getInheritedElemAtInheritsFrom() != null) {
                Action act = new Action(GuiMessages.ElemNodeGuiHandler_GotoInheritedStruct) {
                    public void run() {
                        // The target is fetched again when the action runs, so it reflects the
                        // element's state at click time, not at menu-build time.
                        editor.showNode(elemNode.getInheritsFromFile(), 1);
                    };
                };
                _popup.appendToGroup("group.openWith", act);
            }

            // Add the ability to go to inherited elem, if we have one
            if (elemNode.getInheritedElem() != null) {
                Action act = new Action(GuiMessages.ElemNodeGuiHandler_GotoInheritedElem) {
                    public void run() {
                        editor.showNode(elemNode.getInheritedElem(), 1);
                    };
                };
                _popup.appendToGroup("group.openWith", act);
            }
        }
    }

    protected void initPopupShow() {
        final Editor editor = (Editor) _typeNode.getEditor();
        final ElemNode elemNode = (ElemNode) getCurrentNode();
        // Takes the item count before this method appends anything, so conditionalSeparator can
        // compare against it afterwards.
        int len = _popup.getItems().length;

        if (elemNode != null && elemNode.allowShow()) {
            String title;
            // The same action gets a different title depending on the owning structure's
            // isShowDocument setting. It is added only when the type node has capability 256.
            if (elemNode.getStructNode().isShowDocument()) {
                title = GuiMessages.ElemNodeGuiHandler_ShowSample;
            } else {
                title = GuiMessages.ElemNodeGuiHandler_ShowValue;
            }

            if (_typeNode.hasCapability(256)) {
                Action act = new Action(title) {
                    public void run() {
                        ((EditorContributorStruct) editor.getCurrentEditorContributor()).uiShowSample(elemNode);
                    };
                };
                _popup.appendToGroup("group.openWith", act);
            }
        }

        // If the children are modified and we have an inherited node
        // we can show the differences
        if (elemNode != null && elemNode.isModifiedInChild() && elemNode.getInheritedElem() != null) {
            Action act = new Action(GuiMessages.ElemNodeGuiHandler_ShowDiffs) {
                public void run() {
                    List<ElemNode.ElemDiffs> diffs = elemNode.getDifferencesFromInherited();
                    ElemDiffDialog.showDialog(
                        NLS.bind(GuiMessages.ElemNodeGuiHandler_DiffsFromInherited, elemNode), diffs, editor);
                };
            };
            _popup.appendToGroup("group.openWith", act);
        }

        // Called after the custom entries and before the superclass entries, so this method's
        // items come first in the group.
        conditionalSeparator(len);

        // Do the standard processing
        super.initPopupShow();
    }

    protected void nodeInitSubclass(AppPartActions partActions, BaseNode node, GuiTree tree, boolean multiSelect) {
        super.nodeInitSubclass(partActions, node, tree, multiSelect);
    }

    protected boolean isMapToConstEnabled(ExprHolderNode expr) {
        return super.isMapToConstEnabled(expr);
    }

    /** Get index into the icon table for the icon */
    static public int getElemIconNumber(ElemNode node, boolean inherited, int iconType) {

        // Element type 5: value, 1: attribute; icon type 1: new, 2: modified
        if (node.getElemType() == 5) {
            // Within each category the order is fixed: new (iconType 1) wins over modified (2),
            // which wins over inherited, which wins over plain. For example, an attribute with
            // iconType 2 and inherited true yields STRUCT_ELEM_MODIFIED_ATTR.
            if (iconType == 1) {
                return Icons.STRUCT_ELEM_NEW_VALUE;
            }
            if (iconType == 2) {
                return Icons.STRUCT_ELEM_MODIFIED_VALUE;
            }
            if (inherited) {
                return Icons.STRUCT_ELEM_INHERITED_VALUE;
            }
            return Icons.STRUCT_ELEM_VALUE;
        } else if (node.getElemType() == 1) {
            if (iconType == 1) {
                return Icons.STRUCT_ELEM_NEW_ATTR;
            }
            if (iconType == 2) {
                return Icons.STRUCT_ELEM_MODIFIED_ATTR;
            }
            if (inherited) {
                return Icons.STRUCT_ELEM_INHERITED_ATTR;
            }
            return Icons.STRUCT_ELEM_ATTR;
        } else {
            // Elements that are neither values nor attributes get member icons when their parent's
            // group type is 2; all other elements get the plain element icons.
            ElemNode parentElem = (ElemNode) node.getParentBaseNode();
            // Check to see if this is an array member
            if (parentElem != null && parentElem.getGroupType() == 2) {
                if (iconType == 1) {
                    return Icons.STRUCT_ELEM_NEW_MEMBER;
                }
                if (iconType == 2) {
                    return Icons.STRUCT_ELEM_MODIFIED_MEMBER;
                }
                if (inherited) {
                    return Icons.STRUCT_ELEM_INHERITED_MEMBER;
                }
                return Icons.STRUCT_ELEM_MEMBER;
            }
            if (iconType == 1) {
                return Icons.STRUCT_ELEM_NEW;
            }
            if (iconType == 2) {
                return Icons.STRUCT_ELEM_MODIFIED;
            }
            if (inherited) {
                return Icons.STRUCT_ELEM_INHERITED;
            }
            return Icons.STRUCT_ELEM;
        }
    }

    /**
     * Get associated icon image
     */
    public Image getLabelIcon(BaseNode node) {
        ElemNode elemNode = (ElemNode) node;
        // An element counts as inherited exactly when getInheritedElem is non-null. The icon index
        // is computed once, and only the choice between the enabled and disabled image depends on
        // visibility.
        int icon = getElemIconNumber(elemNode, (elemNode.getInheritedElem() != null), elemNode.getIconType());
        if (!elemNode.isVisible()) {
            return ((GuiAppEditor) _typeNode.getEditor()).getIconManager().getDisabledIcon(icon);
        }
        return ((GuiAppEditor) _typeNode.getEditor()).getIconManager().getIcon(icon);
    }

    /**
     * Get the foreground color for the tree label
     */
    public Color getLabelForegroundColor(BaseNode node) {
        ElemNode elemNode = (ElemNode) node;
        // Make invisible items greyed out
        // in the tree
        if (!elemNode.isVisible()) {
            // Display.getCurrent gives a display only on a UI thread, so this must be called from
            // the SWT UI thread.
            return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
        }

        return super.getLabelForegroundColor(node);
    }
}
