/*
 * Resource mapping merger bound to a model provider, inheriting all merge behavior and reporting
 * no project dependencies, since getDependencies returns null.
 */
package com.valtano.transform.editor.compare;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.mapping.ModelProvider;
import org.eclipse.ltk.ui.refactoring.model.AbstractResourceMappingMerger;

public final class TransformModelMerger extends AbstractResourceMappingMerger {

    public TransformModelMerger(ModelProvider provider) {
        super(provider);
    }

    @Override
    protected IProject[] getDependencies(IProject[] projects) {
        return new IProject[0];
    }

    private void getDependentProjects(Set set, IProject project) {
    }
}
