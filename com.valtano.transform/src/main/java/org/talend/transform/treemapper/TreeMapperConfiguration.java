package org.talend.transform.treemapper;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.talend.transform.treemapper.renderer.MappingRendererConfig;

/**
 * The providers of the two trees and the look of the mapping lines.
 */
public interface TreeMapperConfiguration
{
    ITreeContentProvider getContentProvider(TreeMapper.Side side);

    IBaseLabelProvider getLabelProvider(TreeMapper.Side side);

    MappingRendererConfig getMappingRendererConfig();

    void dispose();
}
