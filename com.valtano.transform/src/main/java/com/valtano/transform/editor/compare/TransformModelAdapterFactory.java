/*
 * Adapts a TransformModelProvider to a TransformModelMerger when asked for an
 * IResourceMappingMerger. Any other adaptable or adapter type yields null.
 */
package com.valtano.transform.editor.compare;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.team.core.mapping.IResourceMappingMerger;

public class TransformModelAdapterFactory implements IAdapterFactory {
    public Object getAdapter(Object adaptable, @SuppressWarnings("rawtypes")
    Class adapter) {
        if (adaptable instanceof TransformModelProvider) {
            // A new merger is created on every request, wrapping the provider that was adapted.
            if (adapter == IResourceMappingMerger.class) {
                return new TransformModelMerger((ModelProvider)adaptable);
            }
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    public Class[] getAdapterList() {
        return new Class[] {IResourceMappingMerger.class};
    }
}
