package org.talend.transform.doc.viewer;

/**
 * A piece of a document's text of one kind (a string, a number, a name, a punctuation mark,
 * white space).
 */
public class DocToken
{
    public static final int STRING = 1, NUMBER = 2, NAME = 3, PUNCTUATION = 4, SPACE = 5;

    protected final int _kind;
    protected final int _offset;
    protected final int _length;

    public DocToken(int kind, int offset, int length)
    {
        _kind = kind;
        _offset = offset;
        _length = length;
    }

    public int getKind() { return _kind; }
    public int getOffset() { return _offset; }
    public int getLength() { return _length; }
}
