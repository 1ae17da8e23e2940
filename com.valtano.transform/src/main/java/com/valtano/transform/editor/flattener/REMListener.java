/*
 * Notified by REMController after each executed command, undo or redo.
 */
package com.valtano.transform.editor.flattener;

import org.talend.transform.avro.flattener.model.RepeatableElementModel;

public interface REMListener {

	void onModelChanged(RepeatableElementModel model);
	
}
