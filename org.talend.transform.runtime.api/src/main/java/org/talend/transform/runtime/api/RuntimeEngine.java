package org.talend.transform.runtime.api;

import java.io.File;

/**
 * The transformation engine: hands out execution contexts for running maps and writes sample
 * documents from Java objects.
 */
public interface RuntimeEngine
{
    /** A new execution context for one run. */
    MapExecutionContext getMapExecutionContext();

    /**
     * Writes the provider's object as an XML sample document (one element per bean property,
     * repeated for arrays and collections) to the file at a workspace path ("/Project/folder/name").
     * options is reserved and may be null.
     */
    default void addSampleData(String workspacePath, SampleObjectProvider provider, Object options) throws Exception
    {
        File f = SampleData.resolve(workspacePath);
        f.getParentFile().mkdirs();
        SampleData.write(provider.getSampleObject(), f);
    }

    /** Ends the engine. */
    void close();
}
