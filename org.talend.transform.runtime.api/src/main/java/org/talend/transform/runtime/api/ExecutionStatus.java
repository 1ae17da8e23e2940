package org.talend.transform.runtime.api;

import org.eclipse.core.runtime.IStatus;

/**
 * The outcome of a map run, a validation or an import, seen as an Eclipse status.
 */
public interface ExecutionStatus extends IStatus
{
}
