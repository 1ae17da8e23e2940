package org.talend.transform.treemapper.renderer;

import org.eclipse.swt.graphics.Color;

/**
 * How the line of one mapping element is drawn between the two trees.
 */
public interface MappingRendererConfig
{
    int getWidth(Object mappingElement);

    Color getColor(Object mappingElement);
}
