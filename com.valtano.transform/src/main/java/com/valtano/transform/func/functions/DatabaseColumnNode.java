package com.valtano.transform.func.functions;

/**
 * Database/Column: A column of the current database row.
 */
public class DatabaseColumnNode extends DatabaseColumnBaseNode
{
}
