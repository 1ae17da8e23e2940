package com.valtano.transform;

import org.eclipse.core.runtime.QualifiedName;

/**
 * Keys of the persistent properties the designer keeps on workspace resources.
 */
public class ResourceProperties
{
    /** On a project: the class run before each test run (an ExecutionHelper). */
    public static final QualifiedName JAVA_INIT_CLASS = new QualifiedName("com.valtano.transform", "javaInitClass");

    /** On a sample document: the representation type number (decimal text) it is read with. */
    public static final QualifiedName REP_NODE_TYPE   = new QualifiedName("com.valtano.transform", "repNodeType");
}
