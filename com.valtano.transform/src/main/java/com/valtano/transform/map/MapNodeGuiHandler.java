/*
 * Adds map-specific entries to the popup menu of a map node. Two commands select the map's input
 * or output structure in the navigator, and a third validates the map, marks it modified and saves
 * it. Each action captures the current file when the menu is built. It looks the map node up again
 * through the runtime only when it runs, so it acts on whatever node the runtime holds at that
 * moment.
 */
package com.valtano.transform.map;

import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseTypeNodeGuiHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapNodeGuiHandler extends BaseTypeNodeGuiHandler {

    static private final Logger _log = LoggerFactory.getLogger(MapNodeGuiHandler.class);

    public static MapNode _testExportDiffMap;

    public MapNodeGuiHandler(BaseTypeNode typeNode) {
        super(typeNode);
    }

    @Override
    protected void initPopupPort() {
        super.initPopupPort();

        IFile mapFile = getCurrentFile();
        if (mapFile == null) {
            return;
        }

    }

    @Override
    protected void initPopupGoto() {

        super.initPopupGoto();

        // Final so the anonymous actions can capture it; with no current file, none of the map
        // entries are added.
        final IFile mapFile = getCurrentFile();
        if (mapFile == null) {
            return;
        }

        // All three entries are appended to the group.openWith group, in the order they are added.
        _popup.appendToGroup("group.openWith", new //$NON-NLS-1$
                Action(GuiMessages.MapNodeGuiHandler_GotoInputStruct) {
                    @Override
                    public void run() {
                        // The lookup happens when the action runs, not when the menu is built; a
                        // missing map or an unset input structure makes the action do nothing.
                        MapNode mapNode = (MapNode)getEditor().getRuntime().findMainNode(mapFile);
                        if (mapNode == null) {
                            return;
                        }
                        if (mapNode.getInputStruct() == null) {
                            return;
                        }
                        getEditor().selectInNavigator(mapNode.getInputStruct().getResource(),
                                getCurrentPart());
                    }
                });

        _popup.appendToGroup("group.openWith", new //$NON-NLS-1$
                Action(GuiMessages.MapNodeGuiHandler_GotoOutputStruct) {
                    @Override
                    public void run() {
                        MapNode mapNode = (MapNode)getEditor().getRuntime().findMainNode(mapFile);
                        if (mapNode == null) {
                            return;
                        }
                        if (mapNode.getOutputStruct() == null) {
                            return;
                        }
                        getEditor().selectInNavigator(mapNode.getOutputStruct().getResource(),
                                getCurrentPart());
                    }
                });

        _popup.appendToGroup("group.openWith", new //$NON-NLS-1$
                Action(GuiMessages.MapNodeGuiHandler_Synchronize) {
                    @Override
                    public void run() {
                        MapNode mapNode = (MapNode)getEditor().getRuntime().findMainNode(mapFile);
                        if (mapNode == null) {
                            return;
                        }

                        // Go through the map to validate all the mapping vertices
                        mapNode.uiValidate(0);

                        // Validation, the modified mark and the save all run in this order on the
                        // same node found by the lookup.
                        mapNode.modified(0);

                        mapNode.uiSave();
                    }

                    // The entry is disabled while the map file has an open editor with unsaved
                    // changes, and enabled otherwise.
                    public boolean isEnabled() {
                        return !getEditor().isEditorOpenedAndDirty(mapFile);
                    }
                });
    }

}
