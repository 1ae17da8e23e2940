/*
 * Content provider that turns a FlattenedSchemaModel into an array of its columns, indexes 0 to
 * getSize()-1. Any other input fails the cast with ClassCastException.
 */
package com.valtano.transform.editor.flattener.debug;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;

/** The columns of a FlattenedSchemaModel input, in order. */
public class FlattenedSchemaContentProvider implements IStructuredContentProvider
{
    @Override
    public Object[] getElements(Object inputElement)
    {
        FlattenedSchemaModel fsm = (FlattenedSchemaModel)inputElement;
        Object[] columns = new Object[fsm.getSize()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = fsm.getColumn(i);
        return columns;
    }
}
