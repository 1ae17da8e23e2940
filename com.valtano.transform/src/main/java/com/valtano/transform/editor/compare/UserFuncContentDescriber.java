/*
 * Describer subclass whose only change is setting _typeNumber to 211.
 */
package com.valtano.transform.editor.compare;

public class UserFuncContentDescriber extends TransformContentDescriber {
    public UserFuncContentDescriber() {
        _typeNumber = 211;
    }
}
