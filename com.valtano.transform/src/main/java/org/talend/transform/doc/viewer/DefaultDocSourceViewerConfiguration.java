/*
 * Gives the source viewer one damager-repairer over the default content type, so the whole
 * document is coloured as one partition. The repairer's Scanner lexes the damaged range through a
 * DocContent and turns each DocToken into a JFace token. The colours of that token come from the
 * style provider.
 */
package org.talend.transform.doc.viewer;

import java.util.Iterator;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Colours the tokens of a DocContent (whole document repaired as one partition) with the colours
 * of a style provider.
 */
public class DefaultDocSourceViewerConfiguration extends DocSourceViewerConfiguration
{
    protected final DocStyleProvider _styleProvider;

    public DefaultDocSourceViewerConfiguration(DocStyleProvider styleProvider)
    {
        _styleProvider = styleProvider;
    }

    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer)
    {
        PresentationReconciler reconciler = new PresentationReconciler();
        // The same object serves as damager and repairer. Registering it only for the default
        // content type is enough because no partitioner splits the document.
        DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new Scanner());
        reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
        reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);
        return reconciler;
    }

    /** The tokens of the DocContent in the range, each with its style provider colours. */
    protected class Scanner implements ITokenScanner
    {
        protected Iterator<DocToken> _tokens;
        protected DocToken           _current;

        public void setRange(IDocument document, int offset, int length)
        {
            // Any other document is copied into a fresh DocContent. Its text is the same, so the
            // offsets still match, and it uses the default lexer.
            DocContent content = document instanceof DocContent ? (DocContent)document : null;
            if (content == null) {
                content = new DocContent();
                content.set(document.get());
            }
            // getTokens lexes only the text of the range but shifts the offsets into the whole
            // document, which getTokenOffset has to report.
            _tokens = content.getTokens(offset, length).iterator();
        }

        public IToken nextToken()
        {
            // EOF tells the repairer the range is done.
            if (!_tokens.hasNext())
                return Token.EOF;
            _current = _tokens.next();
            // A new token is made for each call, with the style provider's colours for this token
            // and style 0, meaning no bold or italic.
            return new Token(new TextAttribute(_styleProvider.getForegroundColor(_current),
                _styleProvider.getBackgroundColor(_current), 0));
        }

        public int getTokenOffset()
        {
            // This is valid only after nextToken returned a token other than EOF, because _current
            // is set there.
            return _current.getOffset();
        }

        public int getTokenLength()
        {
            return _current.getLength();
        }
    }
}
