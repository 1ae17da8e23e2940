/*
 * Describer subclass whose only change is setting _typeNumber to 150.
 */
package com.valtano.transform.editor.compare;

public class StructContentDescriber extends TransformContentDescriber {
    public StructContentDescriber() {
        _typeNumber = 150;
    }
}
