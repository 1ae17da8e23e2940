/*
 * Builds the property panel for a map reference node: a parent map selector, input and output
 * anchor selectors, and a reverseMapping flag. Each anchor editor is given a validator built from
 * the reference's own map element and the matching root element of the parent map.
 */
package com.valtano.transform.map;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.transform.editor.NodeEditors;

import org.eclipse.swt.widgets.Control;

public class MapRefNodeForm extends AbstractForm implements Form {

    @Override
    public void setupPanel() {

        addTitle(GuiMessages.MapRefNodeForm_ParentMap);
        Control comp = null;

        comp = getFieldEditor("parentMap", //$NON-NLS-1$
                NodeEditors.getMapNodeEditor(_editor, _currentlyPopulatingPanel,
                        GuiMessages.MapRefNodeForm_ParentMap));
        addFieldw(comp, 10);
        // The node must be a MapRefNode; its parent map may not be chosen yet, in which case the
        // anchor validators are built without a parent map element.
        MapRefNode mapRefNode = (MapRefNode)_baseNode;

        addTitle(GuiMessages.MapRefNodeForm_InputMapElemAnchor);
        comp = getFieldEditor("inputMapElem", //$NON-NLS-1$
                NodeEditors.getMapRefInputNodeEditor(_editor, _currentlyPopulatingPanel,
                        MapRefNodeGuiHandler.getRefAnchorValidator(mapRefNode.getInputMapElem(),
                                mapRefNode.getParentMap() == null ? null
                                        : mapRefNode.getParentMap().getInputMapElem())));
        addFieldw(comp, 10);

        addTitle(GuiMessages.MapRefNodeForm_OutputMapElemAnchor);
        comp = getFieldEditor("outputMapElem", //$NON-NLS-1$
                NodeEditors.getMapRefOutputNodeEditor(_editor, _currentlyPopulatingPanel,
                        MapRefNodeGuiHandler.getRefAnchorValidator(mapRefNode.getOutputMapElem(),
                                mapRefNode.getParentMap() == null ? null
                                        : mapRefNode.getParentMap().getOutputMapElem())));
        addFieldw(comp, 10);

        addTitle(GuiMessages.MapRefNodeForm_ReverseMapping);
        // Unlike the flags in MapNodeForm, this component comes from the getFieldComp overload
        // that takes no panel argument.
        addFieldw(getFieldComp("reverseMapping", 6), 10); //$NON-NLS-1$ 

    }
}
