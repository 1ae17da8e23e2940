package com.valtano.transform.runtime;

/**
 * The part of the program a status belongs to (the map or structure being run).
 */
public interface SectionInternal
{
    String getName();
}
