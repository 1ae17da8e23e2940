package com.valtano.transform.func.functions.masking;

/**
 * Masking/MaskEmail: Masks an e-mail address.
 */
public class MaskEmailNode extends DataMaskingNode
{
    public MaskEmailNode()
    {
        setArgNames("Email");
    }
}
