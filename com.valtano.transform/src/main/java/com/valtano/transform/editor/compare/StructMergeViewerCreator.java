/*
 * Compare-framework factory: each call builds a new StructMergeContentViewer on the given parent,
 * with the configuration it is handed.
 */
package com.valtano.transform.editor.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IViewerCreator;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

/** Makes the structure compare viewer (org.eclipse.compare.contentMergeViewers, structure content type). */
public class StructMergeViewerCreator implements IViewerCreator
{
    public Viewer createViewer(Composite parent, CompareConfiguration config)
    {
        return new StructMergeContentViewer(parent, config);
    }
}
