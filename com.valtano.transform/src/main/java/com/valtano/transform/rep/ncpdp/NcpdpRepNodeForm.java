package com.valtano.transform.rep.ncpdp;

import com.valtano.transform.rep.RepNodeForm;

/**
 * The form of the NCPDP representation (176): the character encoding of its documents.
 */
public class NcpdpRepNodeForm extends RepNodeForm
{
    public NcpdpRepNodeForm()
    {
        _helpContext = "tdm_rep_ncpdp";
    }
}
