package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * The configuration of a DocViewer's source viewer.
 */
public class DocSourceViewerConfiguration extends SourceViewerConfiguration
{
}
