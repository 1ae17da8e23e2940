package org.talend.transform.runtime.common;

import java.util.List;

/**
 * One message of an execution status: severity, code, where it happened and why.
 */
public interface StatusItem
{
    int getSeverity();

    int getCode();

    Throwable getException();

    /** 0 unknown, 1 the input side, 2 the output side. */
    int getSide();

    int getSequenceNumber();

    void setSequenceNumber(int number);

    List<DescriptionItem> getDescriptionItems();

    /** Line and column in the document, when greater than 0. */
    int getLineNumber();

    int getColumnNumber();

    /** Byte offset in the document, when 0 or more. */
    int getByteOffset();

    String getSystemId();

    String getPublicId();

    /** The code of the validation rule that failed, 0 if none. */
    int getValidateCode();

    /** Items grouped under this one (may be null). */
    List<StatusItem> getContainedItems();
}
