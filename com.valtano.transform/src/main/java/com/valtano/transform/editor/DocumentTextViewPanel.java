package com.valtano.transform.editor;

import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.jface.resource.JFaceResources;

/**
 * A read-only text view of a document (a sample document, or its hex form). Subclasses mark the
 * parts of the text that belong to a node with annotations of getAnnotationType(), drawn as a
 * highlighted background; drawHighlighting() is called whenever the visible part changes, so
 * only visible lines need marking. The caret line and column go to the status line.
 */
public class DocumentTextViewPanel
{
    /** Gives the text shown */
    public interface DocContentsProvider
    {
        String getDocString();
    }

    protected static final String ANNOTATION_TYPE = "com.valtano.transform.docHighlight";

    protected DocContentsProvider _docContentsProvider;
    protected IStatusLineManager  _statusLine;
    protected SourceViewer        _sourceViewer;
    protected StyledText          _sourceTextWidget;
    protected IDocument           _document;
    protected AnnotationModel     _annotationModel;

    public DocumentTextViewPanel(Control parent, DocContentsProvider docContentsProvider,
                                 IStatusLineManager statusLine, int style)
    {
        _docContentsProvider = docContentsProvider;
        _statusLine = statusLine;

        _sourceViewer = new SourceViewer((Composite)parent, null,
                                         style | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        _sourceViewer.setEditable(false);
        // a configured viewer applies text presentations (the highlight below is one)
        _sourceViewer.configure(new SourceViewerConfiguration());
        _document = new Document();
        _annotationModel = new AnnotationModel();
        _sourceViewer.setDocument(_document, _annotationModel);
        _sourceTextWidget = _sourceViewer.getTextWidget();
        _sourceTextWidget.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));

        AnnotationPainter painter = new AnnotationPainter(_sourceViewer, new IAnnotationAccess() {
            public Object getType(Annotation annotation)
            {
                return annotation.getType();
            }

            public boolean isMultiLine(Annotation annotation)
            {
                return true;
            }

            public boolean isTemporary(Annotation annotation)
            {
                return true;
            }
        });
        painter.addHighlightAnnotationType(getAnnotationType());
        painter.setAnnotationTypeColor(getAnnotationType(), getHighlightColor());
        _sourceViewer.addPainter(painter);
        _sourceViewer.addTextPresentationListener(painter);

        _sourceViewer.addViewportListener(new IViewportListener() {
            public void viewportChanged(int verticalOffset)
            {
                drawHighlighting();
            }
        });
        _sourceTextWidget.addCaretListener((CaretEvent e) -> positionChanged());

        String docString = docContentsProvider != null ? docContentsProvider.getDocString() : null;
        if (docString != null) {
            setDocString(docString);
        }
    }

    public Control getControl()
    {
        return _sourceViewer.getControl();
    }

    /** Removes the view's controls */
    public void dispose()
    {
        if (!getControl().isDisposed()) {
            getControl().dispose();
        }
    }

    public void setDocString(String docString)
    {
        _annotationModel.removeAllAnnotations();
        _document.set(docString != null ? docString : "");
    }

    /** The type of the annotations drawn as highlight */
    protected String getAnnotationType()
    {
        return ANNOTATION_TYPE;
    }

    protected Color getHighlightColor()
    {
        return _sourceTextWidget.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
    }

    /** Marks what is visible now; subclasses add the annotations */
    protected void drawHighlighting()
    {
    }

    /** Shows the caret's line and column (from 1) on the status line */
    protected void positionChanged()
    {
        if (_statusLine == null || _sourceTextWidget.isDisposed()) {
            return;
        }
        int offset = _sourceTextWidget.getCaretOffset();
        int line = _sourceTextWidget.getLineAtOffset(offset);
        int column = offset - _sourceTextWidget.getOffsetAtLine(line);
        _statusLine.setMessage((line + 1) + " : " + (column + 1));
    }
}
