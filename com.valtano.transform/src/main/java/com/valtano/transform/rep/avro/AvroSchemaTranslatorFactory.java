/*
 * Creates an AvroSchemaTranslator for the given representation, runtime, folder, listener and
 * schemas.
 */
package com.valtano.transform.rep.avro;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IContainer;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

import com.valtano.base.TreeActionComposite;
import com.valtano.transform.runtime.RuntimeEngineInternal;

public class AvroSchemaTranslatorFactory
{
    /** A translator of schemas into structures under parentDir (the Structures folder); action is not used. */
    public static AvroSchemaTranslator create(Representation defaultRep, RuntimeEngineInternal runtime,
                                              IContainer parentDir, TreeActionComposite action,
                                              AvroSchemaTranslator.Listener listener, Schema... schemas)
    {
        // The action parameter is not passed on; the translator creates and saves its own nodes.
        return new AvroSchemaTranslator(defaultRep, runtime, parentDir, listener, schemas);
    }
}
