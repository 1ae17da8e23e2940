package com.valtano.transform.rep;

import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

/** Collects the errors met while a structure is written into an execution status. */
public class StructWriterErrorReportImpl
{
    protected final ExecutionStatusInternal _status;

    public StructWriterErrorReportImpl(ExecutionStatusInternal status)
    {
        _status = status;
    }

    public void reportError(String message, Throwable ex)
    {
        _status.addItem(new StatusItemImpl(4, StatusItemImpl.CODE_WRITE_FAILED, new Exception(message, ex)), true);
    }
}
