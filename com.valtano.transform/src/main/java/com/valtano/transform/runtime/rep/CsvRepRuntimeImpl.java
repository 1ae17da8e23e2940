/*
 * Builds the CsvFormat for a CSV representation node by copying the node's settings into the
 * format's public fields.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.transform.rep.csv.CsvRepNode;
import com.valtano.transform.struct.RepNode;

import org.talend.transform.io.csv.CsvQuoteMode;

/**
 * The CSV representation (183), as its node's properties say.
 */
public class CsvRepRuntimeImpl extends RepRuntimeImpl
{
    public CsvRepRuntimeImpl(AppRuntime runtime, RepNode repNode)
    {
        super(runtime, repNode, 183);
    }

    @Override
    protected DocFormat createFormat()
    {
        CsvFormat f = new CsvFormat();
        // Any other node kind keeps the format's defaults: comma, minimal quoting, double quote
        // and empty lines ignored.
        if (_repNode instanceof CsvRepNode)
        {
            CsvRepNode r = (CsvRepNode)_repNode;
            // A null or empty delimiter keeps the comma.
            if (r.getDelimiter() != null && !r.getDelimiter().isEmpty())
                f._delimiter = r.getDelimiter();
            f._newLine = DocFormat.newLineFor(r.getNewLineType(), r.getNewLine());
            f._skipHeaderReading = r.isSkipHeaderReading();
            f._skipHeaderWriting = r.isSkipHeaderWriting();
            // The quote mode and the three characters are taken from the node's settings through
            // CsvQuoteMode.fromCode and DocFormat.firstChar.
            f._quoteMode = CsvQuoteMode.fromCode(r.getQuoteMode());
            f._quote = DocFormat.firstChar(r.getQuoteCharacter());
            f._comment = DocFormat.firstChar(r.getCommentStartCharacter());
            f._escape = DocFormat.firstChar(r.getEscapeCharacter());
            f._ignoreSurroundingSpaces = r.isIgnoreSurroundingSpaces();
            f._ignoreEmptyLines = r.isIgnoreEmptyLines();
            f._trim = r.isTrim();
        }
        return f;
    }
}
