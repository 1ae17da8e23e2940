/*
 * Masking/MaskAddress node: takes one argument, Address, and inherits the mask character from
 * DataMaskingNode.
 */
package com.valtano.transform.func.functions.masking;

/**
 * Masking/MaskAddress: Masks an address.
 */
public class MaskAddressNode extends DataMaskingNode
{
    public MaskAddressNode()
    {
        setArgNames("Address");
    }
}
