/*
 * Describer subclass whose only change is setting _typeNumber to 240.
 */
package com.valtano.transform.editor.compare;

public class DatabaseContentDescriber extends TransformContentDescriber {
    public DatabaseContentDescriber() {
        _typeNumber = 240;
    }
}
