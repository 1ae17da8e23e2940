/*
 * Masking/ReplaceAll node: one String argument, with the mask character inherited from
 * DataMaskingNode.
 */
package com.valtano.transform.func.functions.masking;

/**
 * Masking/ReplaceAll: Replaces every character.
 */
public class ReplaceAllNode extends DataMaskingNode
{
    public ReplaceAllNode()
    {
        setArgNames("String");
    }
}
