package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.struct.RepNode;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Interface for test document viewer.
 */
public interface EditorTestDocViewer
{
    // Non-refreshing operations
    public void init();

    /**
     * Called when the part is brought to the top - this operation should not
     * refresh the control.
     */
    public void partActivated();

    /**
     * Returns an opaque holder that callers pass back to getDocControl and setCurrentNode, so
     * implementations can keep per-view state without exposing its type.
     */
    public Object createControlHolder(Composite parent);

    public Control getDocControl(Object controlHolder);

    /**
     * The holder must be one returned by createControlHolder on this viewer.
     */
    public void setCurrentNode(BaseNode node, Object controlHolder);

    public boolean hasDoc();

    // Refreshing operations
    public void refreshDoc();

    public RepNode getCurrentRep();

    // Clean-up / dispose
    public void dispose();

    // Auto operations
    public boolean doAuto();

    /**
     * Takes the document reference used when automatic operations run.
     */
    public void setupAutoDoc(DocRefNode docRefNode);

    public EditorMainObject getEditorMainObject();

    public DocRefSelectionSupport getDocRefSelectionSupport();
}
