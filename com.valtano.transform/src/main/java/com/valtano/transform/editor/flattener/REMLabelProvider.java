/*
 * Gives each tree element, which must be a REMNode, its relative original path as text.
 */
package com.valtano.transform.editor.flattener;

import org.eclipse.jface.viewers.LabelProvider;
import org.talend.transform.avro.flattener.model.REMNode;

public class REMLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return ((REMNode) element).getRelativeOriginalPath();
	}

}
