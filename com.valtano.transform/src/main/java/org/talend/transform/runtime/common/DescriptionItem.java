package org.talend.transform.runtime.common;

/**
 * One line explaining a status item: the reason, and a name and description.
 */
public interface DescriptionItem
{
    int getReason();

    String getReasonName();

    String getName();

    Object getDescription();
}
