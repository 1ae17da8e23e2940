/*
 * Form for an Avro representation node that sets its help context and lays out titled fields for
 * namespace, raw serialization and skip, followed by a row-selection control placed between two
 * separators.
 */
package com.valtano.transform.rep.avro;

import com.valtano.gui.Form;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;

public class AvroRepNodeForm extends RepNodeForm implements Form {

	/**
	 * The help context is set during construction, before any panel is built.
	 */
	public AvroRepNodeForm() {
		_helpContext = "tdm_rep_avro";
	}

	public void setupPanel() {
		setupPanelSubclass();
	}

	public void setupPanelSubclass() {
		addTitle(GuiMessages.AvroRepNodeForm_AvroNamespace);
		addFieldw(getFieldComp("avroNamespace", 1), 10); //$NON-NLS-1$
		addTitle(GuiMessages.AvroRepNodeForm_AvroSerializeRaw);
		addFieldw(getFieldComp("avroSerializeRaw", 6), 10); //$NON-NLS-1$

		addTitle(GuiMessages.AvroRepNodeForm_AvroSkip);
		addFieldw(getFieldComp("skip", 5), 10); //$NON-NLS-1$

		addSeparator();
		addRowSelectionControl();
		addSeparator();
	}
}
