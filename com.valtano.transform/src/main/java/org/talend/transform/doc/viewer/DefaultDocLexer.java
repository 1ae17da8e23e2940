/*
 * Scans the text left to right and chooses a token kind from the first character. Each token
 * covers the characters it consumed, so the tokens tile the text without gaps, with offsets
 * relative to the text given.
 */
package org.talend.transform.doc.viewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts JSON- or XML-like text into tokens: quoted strings, numbers, names, white space and single
 * punctuation marks.
 */
public class DefaultDocLexer
{
    public List<DocToken> tokenize(String text)
    {
        List<DocToken> tokens = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int start = i;
            int kind;
            if (c == '"' || c == '\'') {
                i++;
                while (i < text.length() && text.charAt(i) != c)
                    i += text.charAt(i) == '\\' ? 2 : 1;
                // An unclosed string runs to the end of the text; min keeps i in range when a
                // trailing backslash jumped past the end.
                i = Math.min(i + 1, text.length());
                kind = DocToken.STRING;
            }
            else if (Character.isWhitespace(c)) {
                while (i < text.length() && Character.isWhitespace(text.charAt(i)))
                    i++;
                kind = DocToken.SPACE;
            }
            else if (Character.isDigit(c) || (c == '-' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))) {
                i++;
                while (i < text.length() && (Character.isDigit(text.charAt(i)) || ".eE+-".indexOf(text.charAt(i)) >= 0))
                    i++;
                kind = DocToken.NUMBER;
            }
            else if (Character.isLetter(c) || c == '_') {
                // After the first letter or '_', the characters '-', '.' and ':' also continue a
                // name, so "xs:element" is one token.
                while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_-.:".indexOf(text.charAt(i)) >= 0))
                    i++;
                kind = DocToken.NAME;
            }
            else {
                i++;
                kind = DocToken.PUNCTUATION;
            }
            // Every branch advances i by at least one character, so the loop always ends.
            tokens.add(new DocToken(kind, start, i - start));
        }
        return tokens;
    }
}
