package com.valtano.transform.runtime;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseExecutionStatus;

import org.talend.transform.runtime.api.ExecutionStatus;
import org.talend.transform.runtime.common.CommonExecutionStatus;
import org.talend.transform.runtime.common.StatusItem;

/**
 * The status of a run, validation or import as the runtime fills it.
 */
public interface ExecutionStatusInternal extends BaseExecutionStatus, CommonExecutionStatus, ExecutionStatus
{
    /** Adds an item; with noDuplicate an item equal to one already present is dropped. */
    void addItem(StatusItem item, boolean noDuplicate);

    /** Adds an item with its location and explanation (see StatusItemImpl). */
    StatusItemImpl addItem(int severity, int code, Throwable ex, int side);

    StatusItem getItem(int index);

    AppRuntime getRuntime();

    SectionInternal getSection();

    void setSection(SectionInternal section);

    /** A status holding the items of the other status that this one lacks. */
    CommonExecutionStatus getAddedItems(ExecutionStatusInternal other);

    String getTitle();

    void setTitle(String title);
}
