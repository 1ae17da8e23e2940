/*
 * Finds the panes contributed to the Functions view in the Eclipse extension registry and
 * instantiates them. A lazily created singleton serves callers, and each getExtensions call
 * creates new pane instances.
 */
package com.valtano.transform.func;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the panes of the Functions view from the extension registry: elements
 * "functionViewExtension" with attribute "class" (a FunctionViewExtension) of the point
 * com.valtano.transform.functionViewExtension.
 */
public class FunctionViewExtensionManager
{
    public static final String EXTENSION_POINT = "com.valtano.transform.functionViewExtension"; //$NON-NLS-1$
    public static final String ELEMENT         = "functionViewExtension";                       //$NON-NLS-1$
    public static final String ATTRIBUTE_CLASS = "class";                                       //$NON-NLS-1$

    private static FunctionViewExtensionManager _instance;

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized FunctionViewExtensionManager getInstance()
    {
        if (_instance == null)
            _instance = new FunctionViewExtensionManager();
        return _instance;
    }

    /** New instances of every contributed pane, in registry order (empty when none). */
    public List<FunctionViewExtension> getExtensions()
    {
        List<FunctionViewExtension> list = new ArrayList<>();
        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT);
        // The point is null when no plug-in declares it, which yields an empty list.
        if (point == null)
            return list;
        for (IConfigurationElement el : point.getConfigurationElements()) {
            // Other element names under the point are ignored.
            if (!ELEMENT.equals(el.getName()))
                continue;
            try {
                Object o = el.createExecutableExtension(ATTRIBUTE_CLASS);
                // Created objects that do not implement FunctionViewExtension are dropped without
                // error.
                if (o instanceof FunctionViewExtension)
                    list.add((FunctionViewExtension)o);
            }
            catch (CoreException e) {
                // One failing contribution aborts the whole call, and no pane is returned.
                throw new IllegalStateException("Cannot create function view extension "
                    + el.getAttribute(ATTRIBUTE_CLASS), e);
            }
        }
        return list;
    }
}
