package org.talend.transform.runtime.api;

import java.util.Map;

/**
 * The settings of one map execution.
 */
public interface MapExecutionContext
{
    /** Properties the map's functions can read (e.g. "org.talend.transform.externalmap"); may be null. */
    Map<String, Object> getExecutionProperties();

    void setExecutionProperties(Map<String, Object> properties);
}
