/*
 * Keeps the configuration, ruler configurer, style provider and editable flag until createControl
 * builds the SourceViewer from them. Because the setters other than setEditable are only read
 * there, they must be called before createControl. setInput must come after createControl, since
 * it needs the viewer.
 */
package org.talend.transform.doc.viewer;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Shows a DocContent in a source viewer, coloured as the configuration and style provider say,
 * with the ruler of the ruler configurer.
 */
public class DocViewer
{
    /**
     * The plain base configuration supplies no presentation reconciler, so text is shown
     * uncoloured unless a configuration such as DefaultDocSourceViewerConfiguration is set.
     */
    protected DocSourceViewerConfiguration _configuration = new DocSourceViewerConfiguration();
    protected VerticalRulerConfigurer      _rulerConfigurer;
    protected DocStyleProvider             _styleProvider = new DefaultDocStyleProvider();
    protected boolean                      _editable      = true;
    protected SourceViewer                 _viewer;

    public void setConfiguration(DocSourceViewerConfiguration configuration)
    {
        _configuration = configuration;
    }

    public void setVerticalRulerConfigurer(VerticalRulerConfigurer configurer)
    {
        _rulerConfigurer = configurer;
    }

    public void setStyleProvider(DocStyleProvider styleProvider)
    {
        _styleProvider = styleProvider;
    }

    public void setEditable(boolean editable)
    {
        _editable = editable;
        // Before createControl the flag is only stored; createControl then applies it.
        if (_viewer != null)
            _viewer.setEditable(editable);
    }

    public Control createControl(Composite parent, int style)
    {
        // The ruler is made here, once, so a configurer set later is ignored.
        _viewer = new SourceViewer(parent, _rulerConfigurer == null ? null : _rulerConfigurer.createVerticalRuler(), style);
        // The viewer is configured before any document is set, so the reconciler is in place when
        // setInput arrives.
        _viewer.configure(_configuration);
        _viewer.setEditable(_editable);
        // Only the default colours are applied here; token colours come from the configuration's
        // reconciler.
        _viewer.getTextWidget().setForeground(_styleProvider.getDefaultForegroundColor());
        _viewer.getTextWidget().setBackground(_styleProvider.getDefaultBackgroundColor());
        return _viewer.getControl();
    }

    public void setInput(DocContent content)
    {
        // Throws a NullPointerException if createControl has not been called yet.
        _viewer.setDocument(content);
    }
}
