package org.talend.transform.treemapper;

import java.util.List;

/**
 * Gives the input of each tree and the mappings between them. A mapping element is an object of
 * the provider's own kind whose two ends are given by getMappedElement.
 */
public interface TreeMapperContentProvider
{
    /** The input of the tree on the given side for the mapper's input. */
    Object getTreeInput(Object mapperInput, TreeMapper.Side side);

    boolean isMapped(Object element);

    /** The mappings of an element, or all mappings when given the mapper's input. */
    List<Object> getMappingElements(Object element);

    Object getMappedElement(Object mappingElement, TreeMapper.Side side);

    /** A mapping element for two elements that are not (yet) mapped. */
    Object getVirtualMappingElement(Object leftElement, Object rightElement);

    void dispose();
}
