package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNode;

/**
 * DateTime/Extract: One field (YEAR, MONTH, DAY, HOUR, MINUTE, SECOND) of a date-time.
 */
public class ExtractFromDateTimeNode extends FuncNode
{
    public ExtractFromDateTimeNode()
    {
        setArgNames("Date");
    }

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
