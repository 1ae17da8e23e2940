/*
 * Gives FlatteningMapBuilder a way to walk the input's element tree without knowing the element
 * type: it starts at getRoot, goes down through hasChildren and getChildren, and matches elements
 * by getLocalName. The remaining accessors return element metadata.
 */
package org.talend.transform.avro.flattener.map.builder;

/** The element tree of a map's input, elements being opaque objects. */
public interface InputMapElemProvider
{
    Object getRoot();

    boolean hasChildren(Object elem);

    Object[] getChildren(Object elem);

    String getLocalName(Object elem);

    int getNamespaceIndex(Object elem);

    String getDescription(Object elem);

    int getUsedCount(Object elem);

    int getGroupType(Object elem);

    int getDataType(Object elem);

    int getOccurMinTimes(Object elem);

    int getOccurMaxTimes(Object elem);

    int getMinSize(Object elem);

    int getMaxSize(Object elem);
}
