/*
 * Provides the popup menu and label font for value map element nodes. initPopup stores the tree
 * before handing off to the superclass, so initPopupSubclass can read the selected node from it.
 * initPopupSubclass adds a Delete entry for input elements that have a parent. Labels are drawn
 * bold when the element has children or is used, with one bold font derived once and shared by all
 * handlers.
 */
package com.valtano.transform.map;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.gui.GuiTree;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.editor.Editor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueMapElemNodeGuiHandler extends BaseTypeNodeGuiHandler {

    static private final Logger _log = LoggerFactory.getLogger(ValueMapElemNodeGuiHandler.class);
    /**
     * Static and created lazily from the base font on the first initFonts call that finds it null,
     * then shared by every instance.
     */
    protected static Font _allUsedFont;
    protected GuiTree _tree;
    protected Editor _editor;

    public ValueMapElemNodeGuiHandler(BaseTypeNode typeNode) {
        super(typeNode);
        _editor = (Editor)_typeNode.getEditor();
    }

    @Override
    public void initPopup(IMenuManager mm, GuiTree tree, boolean standardItemsPresent) {
        // The tree is stored before the superclass call so the popup code and the Delete action
        // can reach the selected node.
        _tree = tree;
        super.initPopup(mm, tree, standardItemsPresent);
    }

    @Override
    protected void initPopupSubclass() {

        int prevLen = _popup.getItems().length;
        ValueMapElemNode vmeNode = (ValueMapElemNode)_tree.getSelectedNode();
        // Output elements, and elements with no parent, get no Delete entry.
        if (!vmeNode.isInput() || vmeNode.getParentBaseNode() == null) {
            return;
        }

        // When run, the action deletes whatever node is selected in the tree at that moment, not
        // the node read while the menu was built.
        IAction action = new Action(GuiMessages.ValueMapElemNodeGuiHandler_Delete) {
            @Override
            public void run() {
                _tree.getSelectedNode().nodeDelete();
            }

        };

        // Shows the Delete key as the entry's shortcut in the menu.
        action.setAccelerator(SWT.DEL);
        _popup.appendToGroup("group.edit", action); //$NON-NLS-1$

        prevLen = conditionalSeparator(prevLen);
    }

    @Override
    protected void initFonts() {
        super.initFonts();
        if (_allUsedFont == null) {
            _allUsedFont = GuiUtils.deriveFont(_baseFont, SWT.BOLD);
        }
    }

    @Override
    public Font getLabelFont(BaseNode node) {

        // initFonts runs on every call so the shared bold font exists before it is returned.
        initFonts();

        ValueMapElemNode meNode = (ValueMapElemNode)node;

        // A node with children is always bold, and a leaf is bold only when it is used, so both
        // cases share the bold font.
        if (meNode.getChildCount() > 0) {
            return _allUsedFont;
        }

        if (meNode.isUsed()) {
            // Treat single node as "all used"
            return _allUsedFont;
        }

        return super.getLabelFont(node);
    }
}
