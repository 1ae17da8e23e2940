package org.talend.transform.runtime.api;

/**
 * A user class (made by its no-arg constructor) that gives the Java object a sample document is
 * written from (RuntimeEngine.addSampleData).
 */
public interface SampleObjectProvider
{
    /** The sample object: a bean whose properties become the elements of the document. */
    Object getSampleObject() throws Exception;
}
