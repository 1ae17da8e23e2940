package com.valtano.transform.rep.xml;

import com.valtano.transform.rep.RepNodeForm;

/**
 * The form of the XML representation (172): the character encoding of its documents.
 */
public class XmlRepNodeForm extends RepNodeForm
{
    public XmlRepNodeForm()
    {
        _helpContext = "tdm_rep_xml";
    }
}
