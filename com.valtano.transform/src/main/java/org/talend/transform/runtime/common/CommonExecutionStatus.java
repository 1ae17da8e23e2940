package org.talend.transform.runtime.common;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * A list of status items, as the Results view shows them.
 */
public interface CommonExecutionStatus
{
    /** The items, in the order they were added (a copy). */
    List<StatusItem> getStatusItems();

    /** Writes the items as an XML document. */
    void exportToXml(Writer writer) throws IOException;
}
