/*
 * Describer subclass whose only change is setting _typeNumber to 190.
 */
package com.valtano.transform.editor.compare;

public class MapContentDescriber extends TransformContentDescriber {
    public MapContentDescriber() {
        _typeNumber = 190;
    }
}
