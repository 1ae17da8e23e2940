package com.valtano.transform.func.functions;

import com.valtano.transform.func.FuncNodeForm;

/**
 * The property form of its function: message, severity.
 */
public class ValidateReportNodeForm extends FuncNodeForm
{
    public ValidateReportNodeForm()
    {
        super("message", 4, "severity", 5);
    }
}
