package com.valtano.transform.rep.json;

import com.valtano.transform.rep.RepNodeForm;

/**
 * The form of the JSON representation (177): the character encoding of its documents.
 */
public class JsonRepNodeForm extends RepNodeForm
{
    public JsonRepNodeForm()
    {
        _helpContext = "tdm_rep_json";
    }
}
