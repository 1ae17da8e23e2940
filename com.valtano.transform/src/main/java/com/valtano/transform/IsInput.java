package com.valtano.transform;

/**
 * A node that belongs to the input side (of a map or a test case) or to the output side.
 */
public interface IsInput
{
    boolean isInput();
}
