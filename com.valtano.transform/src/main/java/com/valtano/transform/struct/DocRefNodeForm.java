/*
 * Shows a DocRefNode's document type, element and document path. It builds either an editable
 * layout or a read-only one, chosen by _displayType, which must be 0 or 1.
 */
package com.valtano.transform.struct;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;
import com.valtano.gui.eclipse.GridData;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.util.Util;

import org.eclipse.swt.widgets.Control;

public class DocRefNodeForm extends AbstractForm implements Form {

	@Override
	public void setupPanel() {
		// 1 is the read-only display, 0 the edit display
		if (_displayType == 1) {
			populateReadOnlyPanel();
		} else if (_displayType == 0) {
			populateEditPanel();
		} else {
			// Any display type other than 0 or 1 is reported through Util.impossible and no
			// controls are added.
			Util.impossible("Unsupported display type: " + _displayType);
		}
	}

	public void populateEditPanel() {
		addTitle(GuiMessages.DocRefNodeForm_DocType);
		// The document type is a plain title even in edit mode. Only the element and document path
		// are field components, looked up by property name.
		addTitlew(((DocRefNode) _baseNode).getDocTypeString(), 10);
		addTitle(GuiMessages.DocRefNodeForm_ElemMapElem);
        addFieldw(getFieldComp("elemNode", 2), 10);
		addTitle(GuiMessages.DocRefNodeForm_Doc);
		addFieldw(getFieldComp("docFullPath", 2), 10);
	}

	protected void populateReadOnlyPanel() {
		// With no node set, the read-only panel stays empty.
		if (_baseNode == null) {
			return;
		}

		DocRefNode docRefNode = (DocRefNode) _baseNode;

		addTitlewFill(GuiMessages.DocRefNodeForm_UseTestOrShow, 12);

		addSeparator();
		addTitle(GuiMessages.DocRefNodeForm_DocType);
		addTitlew(docRefNode.getDocTypeString(), 10);

		addTitle(GuiMessages.DocRefNodeForm_Elem);
		// It is valid for the ElemNode to be null
		String mapElemName;
		// A null element shows the empty-struct message in place of an identifying path.
		if (docRefNode.getElemNode() != null) {
			mapElemName = docRefNode.getElemNode().getIdentifyingPath();
		} else {
			mapElemName = GuiMessages.DocRefNodeForm_emptyStruct;
		}
		addTitlewFill(mapElemName, 10);

		String docPath = GuiMessages.DocRefNodeForm_NoSampleSelected;
		if (docRefNode.getDocFullPath() != null) {
			docPath = docRefNode.getDocFullPath();
		}

		addTitle(GuiMessages.DocRefNodeForm_SelectedDoc);
		Control docPathControl = addTitlewFill(docPath, 10);
		// Assumes the title's layout data is the com.valtano GridData; grabbing excess width
		// lets long document paths widen the row.
		GridData gridData = (GridData) docPathControl.getLayoutData();
		gridData.grabExcessHorizontalSpace = true;

	}
}
