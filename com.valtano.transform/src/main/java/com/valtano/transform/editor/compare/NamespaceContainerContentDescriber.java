/*
 * Describer subclass whose only change is setting _typeNumber to 220.
 */
package com.valtano.transform.editor.compare;

public class NamespaceContainerContentDescriber extends TransformContentDescriber {
    public NamespaceContainerContentDescriber() {
        _typeNumber = 220;
    }
}
