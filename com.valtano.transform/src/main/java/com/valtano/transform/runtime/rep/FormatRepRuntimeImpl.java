/*
 * Builds the format object for several segment-, record- and schema-based representations, chosen
 * by the type number given at construction, and copies the node's properties onto the new format's
 * fields. Each branch starts from the format's own defaults and overwrites only what the node
 * supplies; a node of an unexpected class leaves those defaults in place.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.base.AppRuntime;
import com.valtano.transform.rep.avro.AvroRepNode;
import com.valtano.transform.rep.cobol.CobolRepNode;
import com.valtano.transform.rep.edi.EdiRepNode;
import com.valtano.transform.rep.hl7v2.HL7V2RepNode;
import com.valtano.transform.rep.idocs.SapIDocsRepNode;
import com.valtano.transform.struct.RepNode;

/**
 * The runtime of the representations whose format is set up here from their node's properties:
 * Avro (179), COBOL (180), EDI (171), NCPDP (176), SAP IDocs (181), HL7 v2 (182).
 */
public class FormatRepRuntimeImpl extends RepRuntimeImpl
{
    public FormatRepRuntimeImpl(AppRuntime runtime, RepNode repNode, int typeNumber)
    {
        super(runtime, repNode, typeNumber);
    }

    private static String or(String v, String dflt)
    {
        // Null or empty gives the default as it is; any other text is unescaped, so "\t" in a
        // property becomes a tab.
        return (v == null || v.isEmpty()) ? dflt : DocFormat.unescape(v);
    }

    @Override
    protected DocFormat createFormat()
    {
        // The branch follows the constructor's number, not the node's class; the instanceof checks
        // only guard the casts.
        switch (_typeNumber)
        {
        case 179:
            AvroFormat a = new AvroFormat();
            if (_repNode instanceof AvroRepNode)
            {
                AvroRepNode r = (AvroRepNode)_repNode;
                a._namespace = r.getAvroNamespace();
                a._raw = r.isAvroSerializeRaw();
                // A negative skip is treated as zero.
                a._skip = Math.max(r.getSkip(), 0);
            }
            return a;
        case 180:
            CobolFormat c = new CobolFormat();
            if (_repNode instanceof CobolRepNode)
            {
                CobolRepNode r = (CobolRepNode)_repNode;
                c._byteOrder = r.getByteOrder();
                c._largeOccurs = r.getLargeOccursErrorThreshold();
                c._padDecimals = r.isPadDecimalsOnReadWithLeadingZeroes();
                c._allowSpacesPacked = r.isAllowSpacesForPackedDecimals();
                c._allowAnyDisplay = r.isAllowAnyCharForDisplayDecimals();
                c._allowAnyZoned = r.isAllowAnyCharForZonedDecimals();
                c._allowAnyPacked = r.isAllowAnyCharForPackedDecimals();
                c._variableBlocked = r.isInputVariableBlockedFormat();
                c._crlfToLf = r.isInputReplaceAllCRLFWithLF();
                c._acceptEarlyEnd = r.isInputAcceptEarlyEndOfFile();
                c._trim = r.isTrimInput();
            }
            return c;
        case 171:
            SegmentFormat x = new SegmentFormat();
            if (_repNode instanceof EdiRepNode)
            {
                EdiRepNode r = (EdiRepNode)_repNode;
                // EDI type 1 selects EDIFACT; any other value selects X12.
                x._dialect = (r.getEdiType() == 1) ? SegmentFormat.EDIFACT : SegmentFormat.X12;
                x._seg = or(r.getSegmentDelim(), x._seg);
                x._elem = or(r.getElemDelim(), x._elem);
                x._sub = or(r.getSubElemDelim(), x._sub);
                x._rep = or(r.getRepetitionDelim(), x._rep);
                if (x._dialect == SegmentFormat.EDIFACT)
                {
                    // EDIFACT's own separators when the properties still hold X12's defaults
                    if ("*".equals(x._elem) && "~".equals(x._seg))
                    {
                        // Only the element and segment separators are compared; the repetition
                        // separator is then set to "*" whatever it held.
                        x._elem = "+";
                        x._seg = "'";
                        x._rep = "*";
                    }
                    // Release and decimal characters are set only for EDIFACT; an empty decimal
                    // property falls back to ".".
                    x._release = or(r.getReleaseChar(), null);
                    x._decimal = or(r.getDecimalChar(), ".");
                    x._una = r.isEdifactIncludeUna();
                }
            }
            return x;
        case 181:
            SegmentFormat i = new SegmentFormat();
            i._dialect = SegmentFormat.IDOC;
            if (_repNode instanceof SapIDocsRepNode)
            {
                SapIDocsRepNode r = (SapIDocsRepNode)_repNode;
                i._idoctyp = r.getIdoctyp();
                i._cimtyp = r.getCimtyp();
                i._mestyp = r.getMestyp();
            }
            return i;
        case 176:
            SegmentFormat n = new SegmentFormat();
            // NCPDP reads no properties: its element separator is the FS constant and the rest are
            // the format's defaults.
            n._dialect = SegmentFormat.NCPDP;
            n._elem = SegmentFormat.FS;
            return n;
        case 182:
            SegmentFormat h = new SegmentFormat();
            h._dialect = SegmentFormat.HL7;
            // These HL7 defaults are set before the node is read, so a property left empty keeps
            // them; _subSub has none here and keeps the format's own.
            h._seg = "\r";
            h._elem = "|";
            h._sub = "^";
            h._rep = "~";
            h._release = "\\";
            if (_repNode instanceof HL7V2RepNode)
            {
                HL7V2RepNode r = (HL7V2RepNode)_repNode;
                h._elem = or(r.getFieldDelim(), h._elem);
                h._sub = or(r.getComponentDelim(), h._sub);
                h._subSub = or(r.getSubComponentDelim(), h._subSub);
                h._rep = or(r.getRepetitionDelim(), h._rep);
                h._release = or(r.getEscapeChar(), h._release);
            }
            return h;
        default:
            // Any other type number fails when its format is created.
            throw new UnsupportedOperationException("The representation type " + _typeNumber + " has no runtime");
        }
    }
}
