package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.source.IVerticalRuler;

/**
 * Makes the vertical ruler of a DocViewer.
 */
public interface VerticalRulerConfigurer
{
    /** The ruler, or null for none. */
    IVerticalRuler createVerticalRuler();
}
