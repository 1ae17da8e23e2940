/*
 * Supplies the editor GUI behavior for map element nodes: building their popup actions, turning
 * commands on or off for the selected node, filling popup menu groups, and choosing each label's
 * font, icon and foreground color. For each selection, nodeInitSubclass creates the shared Action
 * objects on its first call and sets which commands are enabled. The initPopup* methods then read
 * that command state and the current node to decide which actions go into which menu group. The
 * two command handlers registered in globalInit act on whatever node partActions reports as
 * current when the command fires. offerMapInheritance is a separate entry point that asks the user
 * for a map to inherit from and attaches it to the current standard map.
 */
package com.valtano.transform.map;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.PasteException;
import com.valtano.base.TreeActionComposite;
import com.valtano.gui.AppPartActions;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.gui.DynamicHandler;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.GuiTree;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.NodeSelectDialog;
import com.valtano.gui.eclipse.MainNodesSelectionDialog;
import com.valtano.transform.Icons;
import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.EditorContributorMap;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.expr.ExprHolderNodeGuiHandler;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.ElemNodeGuiHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Node arguments and getCurrentNode results are cast to MapElemNode without checks, so this
 * handler must only serve that node type. Most hooks call the superclass first and then add
 * map-element items, but initPopupCcp changes commands before calling super and initPopupShow
 * calls super last.
 */
public class MapElemNodeGuiHandler extends ExprHolderNodeGuiHandler
{
    private static final Logger _log = LoggerFactory.getLogger(MapElemNodeGuiHandler.class);

    /**
     * Command ids used with getCommand in globalInit, with setCommandEnabled in resetAllCommands
     * and nodeInitSubclass, and with getContributionItem when building the popup.
     */
    public static final String  ID_COMMAND_MOVEEXPRREFS       = "com.valtano.transform.moveexprrefs";
    public static final String  ID_COMMAND_DELETEINVALIDMAPELEMS       = "com.valtano.transform.deleteinvalidmapelems";

    /**
     * These fonts are static, so every handler instance shares them. initFonts creates them once,
     * and only _allUsedFont is checked for null to guard all three.
     */
    protected static Font       _allUsedFont;
    protected static Font       _someUsedFont;
    protected static Font       _notUsedFont;

    /**
     * Each Action below is built once in nodeInitSubclass and reused for later selections. Their
     * run methods fetch getCurrentNode at click time, so no action holds on to the node that was
     * selected when it was created.
     */
    protected Action            _revertThisAction;
    protected Action            _revertThisAndChildrenAction;

    protected Action            _unrollAction;
    protected Action            _splitLoopAction;
    protected Action            _executeTestCaseAction;
    protected Action            _createTestCaseAction;
    protected Action            _testRunAction;
    protected Action            _testRunTextAction;
    protected Action            _showInputAction;
    protected Action            _showSampleOutputAction;
    protected Action            _gotoElemAction;
    protected Action            _gotoParentMapElemAction;

    protected Action            _expandRecursiveAction;
    protected Action            _removeRecursiveAction;

    /**
     * MapElemNodeAction carries a node that initPopupShow sets before the action is added to the
     * menu. run reads that stored node rather than the current selection.
     */
    private MapElemNodeAction   _changeInputStructAction;
    private MapElemNodeAction   _changeOutputStructAction;
    private SetUnrollSplitDescriptionAction _setSplitUnrollDescription;

    /**
     * Field initializers run after the superclass constructor returns, so _typeNode is already
     * assigned when this cast executes. The cast assumes the type node's editor is the transform
     * Editor.
     */
    protected Editor            _editor                       = (Editor)_typeNode
                                                                      .getEditor();

    public MapElemNodeGuiHandler(BaseTypeNode typeNode)
    {
        super(typeNode);
    }

    protected String getRemoveExprsName()
    {
        return GuiMessages.MapElemNodeGuiHandler_RemoveExprs;
    }

    /**
     * A mutable box that lets the anonymous Runnable in offerMapInheritance report a result,
     * because captured locals must be effectively final.
     */
    private class BooleanHolder {
        boolean value;
    }
    
    /**
     * Shows a map selection dialog over possibleMaps with custom Inherit and Don't Inherit
     * buttons, and adds the first chosen map as a parent of the input element's map, recording the
     * change in cAction. It returns true only when the dialog was confirmed with at least one map
     * selected. Cancel, or an empty or null result, returns false. The holder is read after
     * displaySyncExec returns.
     */
    public boolean offerMapInheritance(final MapElemNode inputMapElem,
                                    final MapElemNode outputMapElem,
                                    final Set<IFile> possibleMaps,
                                    final TreeActionComposite cAction)
    {
    	final BooleanHolder offerAccepted = new BooleanHolder();
    			
        _editor.displaySyncExec(new Runnable()
        {
            public void run()
            {
                // The dialog is given a List, so the set is copied into a new ArrayList. The order
                // of the maps shown follows the set's iteration order.
                List<IFile> maps = new ArrayList<IFile>();
                maps.addAll(possibleMaps);

                MainNodesSelectionDialog dialog = new MainNodesSelectionDialog(
                                                        getEditor()
                                                                .getShell(), true,
                                                                maps)
                {
                    // Replaces the standard OK and Cancel labels while keeping their ids. That way
                    // the open result can still be compared with Window.OK.
                    protected void createButtonsForButtonBar(Composite parent)
                    {
                        // create OK and Cancel buttons with our own labels
                        createButton(parent, IDialogConstants.OK_ID,
                                GuiMessages.MapElemNodeGuiHandler_InheritFromMap, true);
                        createButton(parent, IDialogConstants.CANCEL_ID,
                                GuiMessages.MapElemNodeGuiHandler_DontInherit, false);
                    }
                };
                dialog.setTitle(GuiMessages.MapElemNodeGuiHandler_SelectMapToInheritFrom);
                dialog
                        .setMessage(
                                GuiMessages.MapElemNodeGuiHandler_YouMayInherit);
                dialog.setOkSelects(true);

                // The dialog is created before help is attached so the help setup works on the
                // built dialog. Window.open then blocks by default until the dialog closes, and it
                // returns the id of the button that was pressed.
                dialog.create();
                GuiUtils.setupHelpForDialog(_editor, dialog, "map_ref");
                int resultCode = dialog.open();

                if (resultCode != Window.OK)
                {
                    // User canceled
                    return;
                }

                Object[] result = dialog.getResult();
                // Even after OK, a null or empty selection leaves offerAccepted false and changes
                // nothing.
                if (result != null && result.length > 0)
                {
                    // Only the first selected file is used. It is resolved through the editor
                    // runtime to its StandardMapNode and attached to the map that owns
                    // inputMapElem.
                    StandardMapNode stdMap = (StandardMapNode)inputMapElem
                            .getMapNode();
                    // The first item is the map to use for the inheritance
                    StandardMapNode parentMap = (StandardMapNode)_editor
                            .getRuntime().findMainNode((IFile)result[0]);
                    try
                    {
                        stdMap.addParentMap(parentMap, inputMapElem,
                                outputMapElem, cAction);
                    }
                    catch (PasteException ex)
                    {
                        // A PasteException from addParentMap is reported in an error dialog naming
                        // the target map rather than thrown to the caller.
                        _editor.showError(
                                NLS.bind(
                                        GuiMessages.MapElemNodeGuiHandler_ErrorAddingParentMap,
                                        stdMap), ex);
                    }
                    
                    // This is reached after the add attempt whether or not it raised a
                    // PasteException.
                    offerAccepted.value = true;
                    
                }
            }
        });
        
        return offerAccepted.value;
    }

    /**
     * Registers handlers for the two commands declared above. Each handler looks up
     * partActions.getCurrentNode when it runs, and does nothing when no node is current.
     */
    public void globalInit(final AppPartActions partActions)
    {
        Command command = getCommand(ID_COMMAND_MOVEEXPRREFS);
        setCommandHandler(command, new DynamicHandler()
        {
            public Object execute(ExecutionEvent event)
                    throws ExecutionException
            {
                final MapElemNode node = (MapElemNode)partActions
                        .getCurrentNode();
                if (node == null) return null;

                // The selection tree is rooted at the input map element of the current node's own
                // map, so a target is always picked from that same map. The current node is
                // preselected.
                NodeSelectDialog td = new NodeSelectDialog(node.getMapNode()
                        .getInputMapElem(),
                        GuiMessages.MapElemNodeGuiHandler_0,
                        64);
                // Set select dialog to be the node that is currently selected
                // (hot source)
                td.setInitialSelection(node);
                td.create();
                GuiUtils.setupHelpForDialog(node.getEditor(), td,
                        "map_edit_move_expr_refs");

                // Allow conditional validation while the dialog is open
                MapElemNode.startCondValidateAllow();
                int result;
                try
                {
                    result = td.open();
                }
                finally
                {
                    MapElemNode.endCondValidateAllow();
                }

                // Only OK triggers the move, and the first selected node becomes the target of
                // uiMoveExprRefs.
                if (result == Window.OK)
                {
                    MapElemNode targetNode = (MapElemNode)td
                            .getFirstResult();
                    node.uiMoveExprRefs(targetNode);
                }

                return null;
            }
        });

        command = getCommand(ID_COMMAND_DELETEINVALIDMAPELEMS);
        setCommandHandler(command, new DynamicHandler()
        {
            public Object execute(ExecutionEvent event)
                    throws ExecutionException
            {
                final MapElemNode node = (MapElemNode)partActions
                        .getCurrentNode();
                if (node == null) return null;

                // The deletion runs through the editor's wait-cursor progress wrapper, with the
                // DeleteInvalid message as its label.
                _editor.showWaitCursorWhileProgress(new Runnable() {
                    @Override
                    public void run() {
                        node.uiDeleteInvalidMapElems();
                    }
                }, GuiMessages.MapElemNodeGuiHandler_DeleteInvalid);
                
                return null;
            }
        });

    }

    /**
     * Both commands start disabled for every reset. nodeInitSubclass re-enables them only for
     * nodes that qualify.
     */
    protected void resetAllCommands()
    {
        super.resetAllCommands();

        // Add our stuff
        setCommandEnabled(ID_COMMAND_MOVEEXPRREFS, false);
        setCommandEnabled(ID_COMMAND_DELETEINVALIDMAPELEMS, false);
    }

    /**
     * Builds the actions on the first call, then sets command enablement for the given node. The
     * initPopup methods later test that enablement, so this must run before the popup is filled.
     */
    protected void nodeInitSubclass(AppPartActions partActions, BaseNode node,
            GuiTree tree, boolean multiSelect)
    {
        super.nodeInitSubclass(partActions, node, tree, multiSelect);

        // Every action in this block is assigned together, so a null _revertThisAction alone shows
        // that none have been built yet.
        if (_revertThisAction == null)
        {
            final MapElemNode currentNode = (MapElemNode)getCurrentNode();
            _revertThisAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_RevertThisToInherited)
            {
                public void run()
                {
                    ((MapElemNode)getCurrentNode()).uiRevertToParent(
                            getCurrentTree(), false);
                }
            };

            _revertThisAndChildrenAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_RevertThisAndChildrenToInherited)
            {
                public void run()
                {
                    ((MapElemNode)getCurrentNode()).uiRevertToParent(
                            getCurrentTree(), true);
                }
            };

            _unrollAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_UnrollFromLoop)
            {
                public void run()
                {
                    ((MapElemNode)getCurrentNode())
                            .uiUnrollLoop(getCurrentTree());
                }
            };

            _splitLoopAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_SplitLoop)
            {
                public void run()
                {
                    ((MapElemNode)getCurrentNode())
                            .uiSplitLoop(getCurrentTree());
                }
            };

            _executeTestCaseAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_ExecuteTestCases)
            {
                public void run()
                {
                    // Test execution goes through the editor, while the test-run and show actions
                    // below go through the current contributor cast to EditorContributorMap.
                    _editor
                            .executeTests((MapElemNode)getCurrentNode());
                }
            };

            _testRunAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_TestRun)
            {
                public void run()
                {
                    ((EditorContributorMap)_editor
                            .getCurrentEditorContributor()).uiTestRun(
                            (MapElemNode)getCurrentNode(), null, true);
                }
            };

            _testRunTextAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_ShowOutputText)
            {
                public void run()
                {
                    ((EditorContributorMap)_editor
                            .getCurrentEditorContributor())
                            .uiTestRunFromText((MapElemNode)getCurrentNode());
                }
            };

            _showSampleOutputAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_ShowSample)
            {
                public void run()
                {
                    ((EditorContributorMap)_editor
                            .getCurrentEditorContributor())
                            .uiShowSampleOutput((MapElemNode)getCurrentNode());
                }
            };

            // Navigate mappings
            _gotoElemAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_GotoStructElem)
            {
                public void run()
                {
                    // Resolves the element through getElemNodeToUse(null) and asks the editor to
                    // show it with the argument 1.
                    ElemNode elemNode = ((MapElemNode)getCurrentNode())
                            .getElemNodeToUse(null);
                    _editor.showNode(elemNode, 1);
                }
            };

            _gotoParentMapElemAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_GotoInheritedMapElem)
            {
                public void run()
                {
                    MapElemNode elemNode = ((MapElemNode)getCurrentNode())
                            .getParentMapElem();
                    _editor.showNode(elemNode, 1);
                }
            };

            _expandRecursiveAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_ExpandRecursive)
            {
                public void run()
                {
                    ((MapElemNode)getCurrentNode())
                            .uiExpandRecursive(getCurrentTree());
                }
            };

            _removeRecursiveAction = new Action(
                    GuiMessages.MapElemNodeGuiHandler_RemoveRecursiveChildElems)
            {
                public void run()
                {
                    ((MapElemNode)getCurrentNode())
                            .uiRemoveRecursiveChildren(getCurrentTree());
                }
            };

            // _showInputAction is only built when the type node has capability 256. Otherwise it
            // stays null, and initPopupShow checks for that before using it.
            if (_typeNode.hasCapability(256))
            {
                _showInputAction = new Action(
                        GuiMessages.MapElemNodeGuiHandler_ShowSample)
                {
                    public void run()
                    {
                        ((EditorContributorMap)_editor
                                .getCurrentEditorContributor())
                                .uiShowInput((MapElemNode)getCurrentNode());
                    }
                };
            }

            // Both struct actions run an UpdateStruct on the element's map node. The input action
            // passes 0 and the output action passes 1.
            _changeInputStructAction = new MapElemNodeAction(
                    GuiMessages.MapNodeForm_SelectInputStruct)
            {
                public void run()
                {
                    UpdateStruct updateStruct = new UpdateStruct(getMapElemNode()
                            .getMapNode(), 0);
                    updateStruct.run();
                }
            };

            _changeOutputStructAction = new MapElemNodeAction(
                    GuiMessages.MapNodeForm_SelectOutputStruct)
            {
                public void run()
                {
                    UpdateStruct updateStruct = new UpdateStruct(getMapElemNode()
                            .getMapNode(), 1);
                    updateStruct.run();
                }
            };
            
            _setSplitUnrollDescription = new SetUnrollSplitDescriptionAction();

        }

        MapElemNode mapElemNode = (MapElemNode)node;
        // The branches decide delete enablement step by step. If the struct element exists, delete
        // is turned off. If it does not, properties is turned off and delete turned on. For
        // example, an unrolled node whose struct element exists ends with delete enabled, because
        // the unrolled check below runs last and overrides the first branch.
        if (mapElemNode.isStructElemExists())
        {
            // Don't ever allow deletion of these nodes
            setCommandEnabled("org.eclipse.ui.edit.delete", false);
        }
        else
        {
            setCommandEnabled("com.valtano.gui.properties", false);
            setCommandEnabled("org.eclipse.ui.edit.delete", true);
        }

        // delete is always allowed on unrolled or split nodes
        if (mapElemNode.isUnrolledOrSplit())
        {
            setCommandEnabled("org.eclipse.ui.edit.delete", true);
        }

        // Moving expression references is only offered on input-side elements.
        if (mapElemNode.isInput())
        {
            setCommandEnabled(ID_COMMAND_MOVEEXPRREFS, true);
        }

        // Deleting invalid map elements is enabled when the node has read-only children or its
        // struct element is missing. For example, a node with 2 read-only children qualifies even
        // when its struct element exists.
        if (mapElemNode.getReadOnlyChildCount() > 0
                || mapElemNode.isStructElemExists() == false)
        {
            setCommandEnabled(ID_COMMAND_DELETEINVALIDMAPELEMS, true);            
        }
        
    }

    /**
     * Input elements always answer false. Any other element defers to the superclass rule.
     */
    protected boolean isMapToConstEnabled(ExprHolderNode node)
    {
        // You can't map to a constant for an input elem
        if (node.isInput() == false) return super.isMapToConstEnabled(node);
        return false;
    }

    /**
     * _notUsedFont is the base font object itself rather than a derived copy. The two bold fonts
     * are derived from it only once across all instances.
     */
    protected void initFonts()
    {
        super.initFonts();

        if (_allUsedFont == null)
        {
            _allUsedFont = GuiUtils.deriveFont(_baseFont, SWT.BOLD);
            _someUsedFont = GuiUtils.deriveFont(_baseFont, SWT.BOLD
                    | SWT.ITALIC);
            _notUsedFont = _baseFont;
        }

    }

    /**
     * Returns null until the first nodeInitSubclass call has built the actions.
     */
    public Action getRevertThisAction()
    {
        return _revertThisAction;
    }

    public Action getRevertThisAndChildrenAction()
    {
        return _revertThisAndChildrenAction;
    }

    public Action getUnrollAction()
    {
        return _unrollAction;
    }

    public Action getSplitAction()
    {
        return _splitLoopAction;
    }

    public Action getCreateTestCaseAction()
    {
        return _createTestCaseAction;
    }

    public Action getExpandRecursiveAction()
    {
        return _expandRecursiveAction;
    }

    public Action getGotoElemAction()
    {
        return _gotoElemAction;
    }

    public Action getGotoParentMapElemAction()
    {
        return _gotoParentMapElemAction;
    }

    public Action getRemoveRecursiveAction()
    {
        return _removeRecursiveAction;
    }

    /**
     * Stays null when the type node lacks capability 256, even after nodeInitSubclass has run.
     */
    public Action getShowInputAction()
    {
        return _showInputAction;
    }

    public Action getShowSampleOutputAction()
    {
        return _showSampleOutputAction;
    }

    public Action getTestRunAction()
    {
        return _testRunAction;
    }

    protected void initPopupTop()
    {
        super.initPopupTop();

        // For input elements, a submenu listing the output elements that reference this node is
        // prepended to group.new. It is added only when setupOutputRefMenu found at least one
        // reference.
        MapElemNode mapElemNode = (MapElemNode)getCurrentNode();
        if (mapElemNode.isInput())
        {
            MenuManager outputRefMenu = new MenuManager(
                    GuiMessages.MapElemNodeGuiHandler_RefsToOutput);

            if (setupOutputRefMenu(mapElemNode, outputRefMenu))
            {
                _popup.prependToGroup("group.new", outputRefMenu);
            }
        }

        // The test actions are only offered for output elements that have an element node. The
        // test-run item also needs allowShow, and the test-case items need the editor capability
        // check.
        if (mapElemNode.isInput() == false
                && mapElemNode.getElemNode() != null)
        {
            if (mapElemNode.getElemNode().allowShow())
            {
                _popup.appendToGroup("group.openWith", _testRunAction);
            }

            if (mapElemNode.getEditor().hasCapability(8, 8))
            {
                // These actions are added only when they are non-null, because this method does
                // not create them.
                if (_createTestCaseAction != null)
                {
                    _popup.appendToGroup("group.openWith",
                            _createTestCaseAction);
                }

                if (_executeTestCaseAction != null)
                {
                    _popup.appendToGroup("group.openWith",
                            _executeTestCaseAction);
                }
            }
        }

        // Exactly one of the two recursive actions appears, depending on whether the node is
        // already expanded.
        if (mapElemNode.allowsRecursiveExpand())
        {
            if (mapElemNode.isRecursiveExpanded())
            {
                _popup.appendToGroup("additions", _removeRecursiveAction);
            }
            else
            {
                _popup.appendToGroup("additions", _expandRecursiveAction);
            }
        }

        // Unroll and split are offered together when either is possible. Once the node has been
        // unrolled or split, the description action is offered instead of or alongside them.
        if (mapElemNode.isUnrollOrSplitPossible())
        {
            _popup.appendToGroup("additions", _unrollAction);
            _popup.appendToGroup("additions", _splitLoopAction);
        }
        
        if (mapElemNode.isUnrolledOrSplit())
        {
            _popup.appendToGroup("additions", _setSplitUnrollDescription);
        }

        // Reverting this element is offered only when its expressions differ from the inherited
        // ones. Reverting with children also requires a parent map element and at least one child.
        if (mapElemNode.isExprsSameAsInherited() == false)
        {
            _popup.appendToGroup("additions", _revertThisAction);
        }

        if (mapElemNode.getParentMapElem() != null
                && mapElemNode.getChildCount() > 0)
        {
            _popup.appendToGroup("additions", _revertThisAndChildrenAction);
        }
    }

    /**
     * Each goto action is added only when its target exists: the struct element for the first and
     * the inherited map element for the second.
     */
    protected void initPopupGoto()
    {
        super.initPopupGoto();

        MapElemNode mapElemNode = (MapElemNode)getCurrentNode();
        if (mapElemNode.getElemNode() != null)
        {
            _popup.appendToGroup("group.openWith", _gotoElemAction);
        }
        if (mapElemNode.getParentMapElem() != null)
        {
            _popup.appendToGroup("group.openWith", _gotoParentMapElemAction);
        }
    }

    /**
     * These two paste commands are disabled before super.initPopupCcp runs, unlike the other
     * hooks, which call super first.
     */
    protected void initPopupCcp()
    {
    	// Get rid of "paste sibling" and "paste parent" on map elements
    	setCommandEnabled("com.valtano.gui.pastesibling", false);
    	setCommandEnabled("com.valtano.gui.pasteparent", false);
    	
        super.initPopupCcp();

        GuiAppEditor editor = getEditor();
        // The move command's contribution item is placed after the paste action in group.edit, and
        // only for input elements, since nodeInitSubclass enables it only for them.
        if (isCommandEnabled(ID_COMMAND_MOVEEXPRREFS))
        {
            insertAfter(_popup, null, "org.eclipse.ui.PasteAction",
                    "group.edit", editor
                            .getContributionItem(ID_COMMAND_MOVEEXPRREFS));
        }
    }

    protected void initPopupSaveDelete()
    {
        super.initPopupSaveDelete();
        GuiAppEditor editor = getEditor();

        if (isCommandEnabled(ID_COMMAND_DELETEINVALIDMAPELEMS))
        {
            _popup.appendToGroup("group.edit",
                    editor.getContributionItem(ID_COMMAND_DELETEINVALIDMAPELEMS));
        }
    }

    /**
     * Show and change-struct items need an element node that allows showing. The change-struct
     * actions appear only on a top-level element, one with no parent base node. Each is bound to
     * the node before being prepended, so its run method acts on this node.
     */
    protected void initPopupShow()
    {
        MapElemNode mapElemNode = (MapElemNode)getCurrentNode();
        if (mapElemNode.getElemNode() != null
                && mapElemNode.getElemNode().allowShow())
        {
            if (mapElemNode.isInput())
            {
                if (_showInputAction != null)
                {
                    _popup.prependToGroup("group.new", _showInputAction);
                }
                if (mapElemNode.getParentBaseNode() == null)
                {
                    _changeInputStructAction.setMapElemNode(mapElemNode);
                    _popup
                            .prependToGroup("group.new",
                                    _changeInputStructAction);
                }
            }
            else
            {
                _popup.appendToGroup("group.openWith", _showSampleOutputAction);
                if (mapElemNode.getParentBaseNode() == null)
                {
                    _changeOutputStructAction.setMapElemNode(mapElemNode);
                    _popup.prependToGroup("group.new",
                            _changeOutputStructAction);
                }
            }
        }
    	// Initialize this action
    	_setSplitUnrollDescription.setMapElemNode(mapElemNode);

		
		super.initPopupShow();
    }

    /**
     * A menu item labeled with the output element's identifying path. Clicking it asks that
     * element's editor to show the element with the argument 5.
     */
    static class OutputRefListener extends Action
    {
        MapElemNode _outputElem;

        OutputRefListener(MapElemNode node)
        {
            super(node.getIdentifyingPath());
            _outputElem = node;
        }

        public void run()
        {
            _outputElem.getEditor().showNode(_outputElem, 5);
        }
    }

    /**
     * Fills outputRefMenu with one OutputRefListener per MapElemRef in list 6 of getOutputElems,
     * and returns whether it added anything. A null or empty list returns false and leaves the
     * menu untouched. Otherwise the menu is cleared first, so three refs give exactly three items.
     */
    public boolean setupOutputRefMenu(MapElemNode mapElem,
            MenuManager outputRefMenu)
    {

        List<?>[] outputElems = mapElem.getOutputElems();
        if (outputElems[6] == null
                || outputElems[6].size() == 0)
            return false;

        outputRefMenu.removeAll();
        int len = outputElems[6].size();
        for (int i = 0; i < len; i++)
        {
            MapElemRef ref = (MapElemRef)outputElems[6]
                    .get(i);
            // The level check skips building the concatenated string when debug logging is off.
            if (_log.isDebugEnabled())
            {
                _log.debug("setupOutputRef: " + ref._outputElem +
                		" count: " + ref._count);
            }
            OutputRefListener action = new OutputRefListener(ref._outputElem);
            outputRefMenu.add(action);
        }

        return true;

    }

    /**
     * initFonts is called on every paint but only creates fonts once, because of its null guard. A
     * node whose own or any descendant's value expression is used gets bold italic, and all others
     * get the base font.
     */
    public Font getLabelFont(BaseNode node)
    {
        initFonts();
        MapElemNode meNode = (MapElemNode)node;
        if (meNode.isUsedOrAnyDescendentUsedValueExpr()) return _someUsedFont;

        return _notUsedFont;
    }

    public Image getLabelIcon(BaseNode node)
    {
        MapElemNode meNode = (MapElemNode)node;
        ElemNode elemNode = meNode.getElemNode();
        // A missing struct element or a null element node gets the invalid-map-element icon.
        // Otherwise the icon number comes from the element handler, using whether an inherited map
        // element exists and the node's icon type.
        if (meNode.isStructElemExists() == false || elemNode == null)
            return _editor.getIconManager()
                    .getIcon(Icons.MAP_ELEM_INVALID);

        int iconNumber = ElemNodeGuiHandler
                .getElemIconNumber(elemNode,
                        meNode.getParentMapElem() != null, meNode
                                .getIconType());

        // A hidden struct element shows the disabled variant of the same icon number.
        if (!elemNode.isVisible())
        {
            return _editor.getIconManager().getDisabledIcon(
                    iconNumber);
        }
        else
        {
            return _editor.getIconManager().getIcon(iconNumber);
        }
    }

    /**
     * Color the foreground based on whether the elem is defined, used, etc.
     * 
     * @param node
     *            the node currently being painted
     * @return the color, NULL means use default
     */
    public Color getLabelForegroundColor(BaseNode node)
    {
        MapElemNode meNode = (MapElemNode)node;
        // Used nodes return null so the default color applies. Unused nodes with an element node
        // take the color that the element's own type handler chooses for that struct element.
        if (meNode.isUsedOrAnyDescendentUsedValueExpr()) return null;
        ElemNode elemNode = meNode.getElemNode();
        if (elemNode != null)
        {
            return ((BaseTypeNodeGuiHandler)elemNode.getBaseTypeNode()
                    .getGuiHandler()).getLabelForegroundColor(elemNode);
        }

        return null;
    }
}
