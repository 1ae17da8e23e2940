/*
 * Declares the DateTime/Add prototype with "Date" and "Amount" arguments.
 */
package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * DateTime/Add: The date-time plus amount units of field.
 */
public class AddToDateTimeNode extends FuncNode
{
    public AddToDateTimeNode()
    {
        setArgNames("Date", "Amount");
    }

    /**
     * A String getter/setter pair, so FuncNode lists field as a call property.
     */
    protected String _field;

    public String getField()
    {
        return _field;
    }

    public void setField(String field)
    {
        _field = field;
    }
}
