/*
 * Choices offered by AutoMapDialog, which starts with NAME selected.
 */
package com.valtano.transform.func.functions.mapValues;

public enum AutoMapParam {

    NAME, DESCRIPTION

}
