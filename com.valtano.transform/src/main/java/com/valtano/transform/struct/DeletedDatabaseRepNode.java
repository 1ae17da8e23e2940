package com.valtano.transform.struct;

import com.valtano.transform.rep.db.DatabaseRepNode;

/**
 * The database representation (type 174) that imported table structures carry; it is no longer
 * offered for new structures.
 */
public class DeletedDatabaseRepNode extends DatabaseRepNode
{
}
