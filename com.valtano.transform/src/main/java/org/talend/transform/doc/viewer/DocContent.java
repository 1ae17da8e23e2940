package org.talend.transform.doc.viewer;

import java.util.List;

import org.eclipse.jface.text.Document;

/**
 * The text a DocViewer shows, with the lexer that cuts it into tokens for colouring.
 */
public class DocContent extends Document
{
    protected DefaultDocLexer _lexer = new DefaultDocLexer();

    public void setLexer(DefaultDocLexer lexer)
    {
        _lexer = lexer;
    }

    /** The tokens of the text from offset, length characters long (offsets in the whole text). */
    public List<DocToken> getTokens(int offset, int length)
    {
        String text = get().substring(offset, Math.min(get().length(), offset + length));
        List<DocToken> tokens = _lexer.tokenize(text);
        tokens.replaceAll(t -> new DocToken(t.getKind(), t.getOffset() + offset, t.getLength()));
        return tokens;
    }
}
