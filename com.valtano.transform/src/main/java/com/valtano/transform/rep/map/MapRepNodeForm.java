package com.valtano.transform.rep.map;

import com.valtano.transform.rep.RepNodeForm;

/**
 * The form of the Map representation (178): the character encoding of its documents.
 */
public class MapRepNodeForm extends RepNodeForm
{
    public MapRepNodeForm()
    {
        _helpContext = "tdm_rep_map";
    }
}
