package org.talend.transform.avro.flattener;

/** Decides which custom properties of the input schema stay out of the flattened one. */
public interface CustomPropertyFilter
{
    boolean isFiltered(String propId, boolean isRoot);
}
