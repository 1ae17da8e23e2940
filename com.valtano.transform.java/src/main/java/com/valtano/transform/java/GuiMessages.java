/*
 * Holds the plugin's GUI strings; NLS fills each public static field from the messages bundle by
 * field name when the class loads.
 */
package com.valtano.transform.java;

import org.eclipse.osgi.util.NLS;

public class GuiMessages extends NLS {
	private static final String BUNDLE_NAME = "com.valtano.transform.java.messages";

	public static String GenerateJavaSampleWizard_GenerateJavaSample;
	public static String GenerateJavaSampleWizard_SelectStruct;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, GuiMessages.class);
	}

	private GuiMessages() {
	}
}
