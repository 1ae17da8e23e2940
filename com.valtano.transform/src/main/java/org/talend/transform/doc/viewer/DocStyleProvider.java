package org.talend.transform.doc.viewer;

import org.eclipse.swt.graphics.Color;

/**
 * The colours of a document's text and of each of its tokens.
 */
public interface DocStyleProvider
{
    Color getDefaultForegroundColor();

    Color getDefaultBackgroundColor();

    Color getForegroundColor(DocToken token);

    Color getBackgroundColor(DocToken token);
}
