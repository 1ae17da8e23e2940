/*
 * Describer subclass whose only change is setting _typeNumber to 250.
 */
package com.valtano.transform.editor.compare;

public class ReportContentDescriber extends TransformContentDescriber {
    public ReportContentDescriber() {
        _typeNumber = 250;
    }
}
