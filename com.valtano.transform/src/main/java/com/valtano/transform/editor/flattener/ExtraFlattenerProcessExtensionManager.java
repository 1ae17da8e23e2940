/*
 * Discovers contributions to the extra flattener process extension point through the Eclipse
 * extension registry. A lazily created singleton checks once, when it is constructed, whether any
 * extension carries an extraFlattenerProcess element, and it caches that answer.
 * getExtraFlattenerProcesses instead walks the registry on every call and creates a new object for
 * each matching element, so each caller gets its own instances.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.editor.GuiMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class gives information about the existence of extension to the 'extraFlattenerProcessExtension' extension point.
 * The method getExtraFlattenerProcesses() returns registered extensions. 
 *
 */
public class ExtraFlattenerProcessExtensionManager {
	public static final String	EXTRA_FLATTENER_PROCESS_EXTENSION_POINT						= "com.valtano.transform.extraFlattenerProcessExtension";
	public static final String	EXTRA_FLATTENER_PROCESS_EXTENSION_POINT_CONFIGURABLE_ELEMENT	= "extraFlattenerProcess";
	public static final String	ATTRIBUTE_CLASS												= "class";

    /**
     * The private constructor sets this field itself, so getInstance only needs to construct the
     * object and can then return the field.
     */
    private static ExtraFlattenerProcessExtensionManager singleton = null;
    
	private boolean hasExtensions;

    public static ExtraFlattenerProcessExtensionManager getInstance() {
        if (null == singleton) {
            new ExtraFlattenerProcessExtensionManager();
        }
        return singleton;
    }

    private ExtraFlattenerProcessExtensionManager() {
        singleton = this;
        // This is computed only once, and it tests element names only, not whether the contributed
        // class can actually be instantiated.
        hasExtensions = checkExtensions();
    }

	private boolean checkExtensions() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(EXTRA_FLATTENER_PROCESS_EXTENSION_POINT);
		if (point == null) {
			return false;
		}
		for (IExtension ext : point.getExtensions()) {
			for (IConfigurationElement configElement : ext.getConfigurationElements()) {
				String configElementName = configElement.getName();
				if (EXTRA_FLATTENER_PROCESS_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
					// One matching element anywhere is enough, so the scan stops at the first one.
					return true;
				}
			}
		}
		return false;
	}

	private void loadExtensions(List<ExtraFlattenerProcess> extraFlattenerProcesses) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(EXTRA_FLATTENER_PROCESS_EXTENSION_POINT);

		if (point == null) {
			return;
		}

		for (IExtension ext : point.getExtensions()) {
			for (IConfigurationElement configElement : ext.getConfigurationElements()) {
				String configElementName = configElement.getName();
				if (EXTRA_FLATTENER_PROCESS_EXTENSION_POINT_CONFIGURABLE_ELEMENT.equals(configElementName)) {
					try {
						// Creates a new object from the element's class attribute; an object that
						// does not implement ExtraFlattenerProcess is skipped silently.
						Object instance = configElement.createExecutableExtension(ATTRIBUTE_CLASS);
						if (instance instanceof ExtraFlattenerProcess) {
							extraFlattenerProcesses.add((ExtraFlattenerProcess) instance);
						}
					} catch (CoreException e) {
						// A single failing contribution aborts the whole load with an unchecked
						// exception, so no partial list is returned.
						throw new RuntimeException(GuiMessages.ExtraFlattenerProcessExtensionManager_error, e);
					}
				}
			}
		}
	}

	public boolean hasExtraFlattenerProcesses() {
		return hasExtensions;
	}

	public List<ExtraFlattenerProcess> getExtraFlattenerProcesses() {
		List<ExtraFlattenerProcess> processes = new ArrayList<>();
		loadExtensions(processes);
		return processes;
	}
}
