package com.valtano.base.file;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the file handlers contributed to EXTENSION_POINT: elements "handler" whose "pattern"
 * attribute (a regular expression on the file name) marks files that other editors own
 * ("external" files: they live among the node files but hold no node).
 */
public class TransformFileHandlerExtensionManager
{
    public static final String EXTENSION_POINT   = "com.valtano.transform.fileHandler";
    public static final String ELEMENT           = "handler";
    public static final String ATTRIBUTE_PATTERN = "pattern";

    private static TransformFileHandlerExtensionManager _instance;

    private List<Pattern>                               _externalPatterns;

    public static synchronized TransformFileHandlerExtensionManager getInstance()
    {
        if (_instance == null)
            _instance = new TransformFileHandlerExtensionManager();
        return _instance;
    }

    public synchronized boolean isExternal(IFile file)
    {
        if (_externalPatterns == null) {
            _externalPatterns = new ArrayList<>();
            IExtensionRegistry registry = Platform.getExtensionRegistry();
            if (registry != null) {
                for (IConfigurationElement el : registry.getConfigurationElementsFor(EXTENSION_POINT)) {
                    String pattern = el.getAttribute(ATTRIBUTE_PATTERN);
                    if (ELEMENT.equals(el.getName()) && pattern != null)
                        _externalPatterns.add(Pattern.compile(pattern));
                }
            }
        }
        for (Pattern p : _externalPatterns) {
            if (p.matcher(file.getName()).matches())
                return true;
        }
        return false;
    }
}
