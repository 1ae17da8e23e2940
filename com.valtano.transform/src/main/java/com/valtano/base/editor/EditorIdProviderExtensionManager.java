/*
 * Builds, once, the list of editor-id providers contributed to the extension point and shares it
 * through one lazily made instance. Both getInstance and getEditorIdProviders are synchronized, so
 * concurrent first calls still make a single instance and a single list.
 */
package com.valtano.base.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the editor-id providers contributed to EXTENSION_POINT (elements "provider" with a
 * "class" attribute).
 */
public class EditorIdProviderExtensionManager
{
    public static final String EXTENSION_POINT = "com.valtano.transform.editorIdProvider";
    public static final String ELEMENT         = "provider";
    public static final String ATTRIBUTE_CLASS = "class";

    private static EditorIdProviderExtensionManager _instance;

    private List<EditorIdProvider>                  _providers;

    public static synchronized EditorIdProviderExtensionManager getInstance()
    {
        if (_instance == null)
            _instance = new EditorIdProviderExtensionManager();
        return _instance;
    }

    /** The contributed providers, made once; empty outside a running platform. */
    public synchronized List<EditorIdProvider> getEditorIdProviders()
    {
        if (_providers == null) {
            // The list is stored before the registry is read, so with no registry the empty list
            // stays cached and the registry is never read later.
            _providers = new ArrayList<>();
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            if (registry != null) {
                for (IConfigurationElement el : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
                    // Elements with any other name under the extension point are skipped.
                    if (!ELEMENT.equals(el.getName()))
                        continue;
                    try {
                        _providers.add((EditorIdProvider)el.createExecutableExtension(ATTRIBUTE_CLASS));
                    }
                    catch (CoreException | ClassCastException e) {
                        // A provider whose class cannot be made or is not an EditorIdProvider is
                        // logged under its contributor's name and left out; the rest still load.
                        Platform.getLog(EditorIdProviderExtensionManager.class).error(
                            "Bad editor id provider from " + el.getContributor().getName(), e);
                    }
                }
            }
        }
        return _providers;
    }
}
