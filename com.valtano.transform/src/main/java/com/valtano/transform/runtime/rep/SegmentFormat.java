/*
 * read loads the whole input as text, and segments splits it into Seg records, taking separators
 * from an ISA, UNA or MSH header when one is present. match then walks the ElemInfo tree in order,
 * placing consecutive segments greedily, and fields and value break each segment into data nodes.
 * The separator fields are shared state: segments overwrites them for one document, and read
 * restores them afterwards. _status holds the current read's status for the field-level checks.
 * Writing goes through the TreeSerializer from newSerializer, which uses writeGroup with segment
 * and text, writeNcpdp, or an IDoc control record followed by writeIdoc.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Segment documents: EDI X12 and EDIFACT (rep 171), HL7 v2 (182) and SAP IDocs in the flat record
 * layout (181). The structure's elements are segments (an EDI element type of 1, or a group with
 * data elements), composites (groups inside a segment) and loops (groups of segments). Segments
 * are matched to the structure in order by their tag (the element's EDI reference, else its name),
 * data elements by position. X12 reads its separators from ISA, EDIFACT from UNA, HL7 from MSH;
 * writing uses the representation's. An IDoc is a control record (EDI_DC40) then its data records:
 * segment name, numbers and level in 63 characters, then the fields at their sizes.
 * NCPDP telecommunication (176): a fixed-width header (a segment whose tag is no segment id,
 * fields at their sizes), then segments each starting with the segment separator (x1E) and the
 * segment id field AMnn; every field is the field separator (x1C), its 2-character id and the value,
 * matched by id in any order. Each occurrence of a repeating group of segments (a transaction)
 * starts with the group separator (x1D). Numbers with implied decimals are in signed overpunch
 * form ("1025{" is 102.50, "25J" is -2.51). Dates are CCYYMMDD in the documents (2024-01-15 is 20240115),
 * times HHMM or HHMMSS (12:30 is 1230).
 */
public class SegmentFormat extends DocFormat
{
    public static final int EDIFACT = 1, X12 = 2, HL7 = 3, IDOC = 4, NCPDP = 5;
    public static final String FS = "\u001C", GS = "\u001D", SS = "\u001E";

    /**
     * X12 is the default dialect.
     */
    public int     _dialect = X12;
    /**
     * These are the default separators: segment "~", element "*", component ":", repetition "^"
     * and subcomponent "&". The release (escape) character is null, meaning no escaping, and the
     * decimal mark is ".". They apply when writing and whenever a document declares none.
     */
    public String  _seg = "~", _elem = "*", _sub = ":", _rep = "^", _subSub = "&", _release, _decimal = ".";
    /**
     * When set, EDIFACT output begins with a UNA service string built from the current separators.
     */
    public boolean _una;
    /** IDoc control record values. */
    public String  _idoctyp, _cimtyp, _mestyp;

    /** One segment of the document (or an IDoc record). */
    static class Seg
    {
        /**
         * _text is the segment without its terminator. _tag is the name it is matched by.
         */
        String _text, _tag;
        /**
         * _start is a character offset into the text after line endings were normalized. _line and
         * _column are 1-based.
         */
        int    _start, _line, _column;
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        String text;
        try
        {
            // The whole stream is read into memory. An unknown charset name raises
            // UnsupportedEncodingException, which is an IOException, so it is reported the same
            // way as a read failure.
            text = new String(in.readAllBytes(), _encoding);
        }
        catch (IOException ex)
        {
            status.addItem(4, StatusItemImpl.CODE_BAD_ENCODING, ex, 1);
            return null;
        }
        // fields and value use this to report problems found inside segments.
        _status = status;
        DataNode doc = new DataNode(root, null);
        doc._line = 1;
        doc._offset = 0;
        // The configured separators are saved here because segments replaces them with the ones
        // declared in the document's header.
        String[] conf = {_seg, _elem, _sub, _rep, _subSub, _release, _decimal};
        List<Seg> segs = segments(text);
        if (_dialect != IDOC)
            matchAll(root, doc, segs, status);
        else
        {
            // each control record starts an IDoc (the root's repeating element)
            List<List<Seg>> idocs = new ArrayList<>();
            // Segments before the first control record are dropped. The control records themselves
            // are never matched against the structure.
            for (Seg s : segs)
            {
                if (s._text.startsWith("EDI_DC"))
                    idocs.add(new ArrayList<>());
                else if (!idocs.isEmpty())
                    idocs.get(idocs.size() - 1).add(s);
            }
            ElemInfo rec = root.getRecord();
            for (List<Seg> one : idocs)
                matchAll(rec, recordParent(doc, rec).add(new DataNode(rec, null)), one, status);
        }
        // the separators a document declares apply to that document only
        _seg = conf[0];
        _elem = conf[1];
        _sub = conf[2];
        _rep = conf[3];
        _subSub = conf[4];
        _release = conf[5];
        _decimal = conf[6];
        return doc;
    }

    /** Matches the segments to the children of group, skipping (and reporting) those that fit nowhere. */
    private void matchAll(ElemInfo group, DataNode node, List<Seg> segs, ExecutionStatusInternal status)
    {
        // Each pass either moves to the position that match returned or skips one segment, so the
        // loop always ends.
        for (int pos = 0; pos < segs.size();)
        {
            int p = match(group, node, segs, pos);
            // When nothing matched at pos, the segment is reported as unknown with its tag and
            // location. Matching then resumes at the next segment, starting again from the group's
            // first child.
            if (p == pos)
            {
                Seg s = segs.get(pos++);
                status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1).setLocation(s._line, s._column, null, null)
                    .addDescription(DescriptionItemImpl.REASON_NODE, s._tag, null);
            }
            else
                pos = p;
        }
    }

    /** Splits the text into segments, taking the separators the document declares. */
    List<Seg> segments(String text)
    {
        int from = 0;
        // ISA has fixed positions: the element separator is at index 3, the repetition separator
        // at 82, the component separator at 104 and the segment terminator at 105. The length
        // check keeps index 105 in range. A letter or digit at index 82 means there is no
        // repetition separator.
        if (_dialect == X12 && text.startsWith("ISA") && text.length() > 105)
        {
            _elem = text.substring(3, 4);
            _sub = text.substring(104, 105);
            _seg = text.substring(105, 106);
            _rep = Character.isLetterOrDigit(text.charAt(82)) ? null : text.substring(82, 83);
        }
        else if (_dialect == EDIFACT && text.startsWith("UNA") && text.length() > 8)
        {
            _sub = text.substring(3, 4);
            _elem = text.substring(4, 5);
            _decimal = text.substring(5, 6);
            _release = text.substring(6, 7).trim().isEmpty() ? null : text.substring(6, 7);
            _seg = text.substring(8, 9);
            from = 9;
        }
        else if (_dialect == HL7 && text.startsWith("MSH") && text.length() > 7)
        {
            _elem = text.substring(3, 4);
            _sub = text.substring(4, 5);
            _rep = text.substring(5, 6);
            _release = text.substring(6, 7);
            _subSub = text.substring(7, 8);
        }
        List<Seg> l = new ArrayList<>();
        // Group separators are read as segment separators, so a transaction's first segment starts
        // at one. The writer emits group separators on its own.
        if (_dialect == NCPDP)
            text = text.replace(GS, SS);
        String sep = (_dialect == HL7 || _dialect == IDOC) ? "\n" : (_dialect == NCPDP) ? SS : unescape(_seg);
        // CRLF and lone CR become LF, so offsets and columns refer to the normalized text.
        if (sep.equals("\n"))
            text = text.replace("\r\n", "\n").replace('\r', '\n');
        int line = 1, lineStart = 0;
        // i runs up to the text length inclusive, so a last segment with no terminator is still
        // produced.
        for (int i = from, start = from; i <= text.length(); i++)
        {
            boolean end = i == text.length() || text.startsWith(sep, i);
            // An EDIFACT release character skips the character after it. With "?" as the release
            // character, "FTX+A?'B'" therefore ends at the final "'" and not at "?'".
            if (!end && _release != null && _dialect == EDIFACT && text.startsWith(_release, i))
            {
                i++;
                continue;
            }
            if (!end)
                continue;
            // Leading line breaks and other whitespace are skipped and counted as lines. Spaces
            // are kept because fixed-width records depend on them. FS is kept because
            // Character.isWhitespace treats it as whitespace, yet an NCPDP segment must still
            // start with it for ncpdpTag.
            while (start < i && Character.isWhitespace(text.charAt(start)) && text.charAt(start) != ' ' && text.charAt(start) != FS.charAt(0))
            {
                if (text.charAt(start++) == '\n')
                {
                    line++;
                    lineStart = start;
                }
            }
            // Empty segments, such as two terminators in a row or a trailing newline, produce no
            // Seg.
            if (start < i)
            {
                Seg s = new Seg();
                s._text = text.substring(start, i);
                // An IDoc's tag is its 30-character segment name field. An NCPDP tag comes from
                // its AMnn field. For the other dialects the tag is the text before the first
                // element separator.
                s._tag = (_dialect == IDOC) ? s._text.substring(0, Math.min(30, s._text.length())).trim()
                    : (_dialect == NCPDP) ? ncpdpTag(s._text) : split(s._text, _elem).get(0).trim();
                s._start = start;
                s._line = line;
                s._column = start - lineStart + 1;
                l.add(s);
            }
            // Only line-based dialects count lines at the separator. For the others, lines are
            // counted only from leading line breaks.
            if (sep.equals("\n") && i < text.length())
            {
                line++;
                lineStart = i + 1;
            }
            start = i + sep.length();
            // i is set one before start because the loop increments it.
            i = start - 1;
        }
        return l;
    }

    /** Splits at delim, leaving released (escaped) delimiters in the parts. */
    List<String> split(String s, String delim)
    {
        List<String> l = new ArrayList<>();
        // A null or empty delimiter, such as X12 without a repetition separator, leaves the whole
        // string as one part.
        if (delim == null || delim.isEmpty())
        {
            l.add(s);
            return l;
        }
        int start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            // The release character and the character after it stay in the part. unrelease removes
            // the release character later.
            if (_dialect == EDIFACT && _release != null && s.startsWith(_release, i))
                i++;
            else if (s.startsWith(delim, i))
            {
                l.add(s.substring(start, i));
                start = i + delim.length();
                i = start - 1;
            }
        }
        // The last part is always added, so "a*b*" gives "a", "b" and "", and an empty string
        // gives one empty part.
        l.add(s.substring(start));
        return l;
    }

    private static boolean isSegment(ElemInfo e)
    {
        // An explicit EDI type decides: 1 means segment. Without one, a group counts as a segment
        // when it has a non-attribute leaf child.
        if (e._ediType != 0)
            return e._ediType == 1;
        for (ElemInfo c : e._children)
            if (c.isLeaf() && !c._attribute)
                return true;
        return false;
    }

    /**
     * leavesOnly drops composite groups, leaving only the plain fields in their order.
     */
    private static List<ElemInfo> elements(ElemInfo e, boolean leavesOnly)
    {
        List<ElemInfo> l = new ArrayList<>();
        for (ElemInfo c : e._children)
            if (!c._attribute && (!leavesOnly || c.isLeaf()))
                l.add(c);
        return l;
    }

    private boolean starts(ElemInfo e, Seg s)
    {
        if (e.isLeaf())
            return false;
        // In NCPDP, the id-less header segment starts only an element whose tag is not a segment
        // id. A segment tagged "AM07" starts an element tagged "AM07" or "07".
        if (isSegment(e) && _dialect == NCPDP)
            return s._tag.isEmpty() ? !isSegId(e._tag) : s._tag.equals(e._tag) || s._tag.equals("AM" + e._tag);
        // Outside NCPDP, either the EDI tag or the name may match.
        if (isSegment(e))
            return e._tag.equals(s._tag) || e._name.equals(s._tag);
        // A loop starts wherever its first data child starts, checked recursively. An empty group
        // never starts.
        List<ElemInfo> l = elements(e, false);
        return !l.isEmpty() && starts(l.get(0), s);
    }

    /** Matches the segments from pos to the children of group; returns the position after them. */
    private int match(ElemInfo group, DataNode parent, List<Seg> segs, int pos)
    {
        for (ElemInfo c : elements(group, false))
        {
            // Each child is tried once, in structure order, and takes as many consecutive segments
            // as start it, up to _maxOccurs, where a negative value means no limit. A segment that
            // arrives after its place has passed is left for matchAll to report.
            for (int n = 0; pos < segs.size() && (c._maxOccurs < 0 || n < c._maxOccurs) && starts(c, segs.get(pos)); n++)
            {
                Seg s = segs.get(pos);
                DataNode node = parent.add(new DataNode(c, null));
                node._line = s._line;
                node._column = s._column;
                node._offset = s._start;
                node._endOffset = s._start + s._text.length();
                // A segment uses up exactly one Seg. In an IDoc, its child segments follow it
                // directly and are matched below it. A loop lets the nested match take its
                // segments.
                if (isSegment(c))
                {
                    fields(node, s);
                    pos++;
                    if (_dialect == IDOC)
                        pos = match(c, node, segs, pos); // the child segments
                }
                else
                    pos = match(c, node, segs, pos);
            }
        }
        return pos;
    }

    /** The segment id field (AMnn) of an NCPDP segment; empty for the fixed-width header. */
    private String ncpdpTag(String text)
    {
        // A segment without a leading FS is the fixed-width header, and its tag is empty.
        if (!text.startsWith(FS))
            return "";
        for (String f : split(text, FS))
            if (f.startsWith("AM"))
                return f;
        // A segment that has no AM field gets "?" as its tag.
        return "?";
    }

    private static boolean isSegId(String tag)
    {
        // This matches two digits with an optional "AM" before them, such as "07" or "AM07".
        return tag.matches("(AM)?\\d\\d");
    }

    private void fields(DataNode node, Seg s)
    {
        // IDoc and NCPDP fields are plain values, so composite groups are not listed.
        List<ElemInfo> kids = elements(node._info, _dialect == IDOC || _dialect == NCPDP);
        if (_dialect == NCPDP && !s._tag.isEmpty())
        {
            // NCPDP fields are matched by id in any order. The empty part before the leading FS
            // and the segment's own AM field are skipped. For example, the field "XY12" gives id
            // "XY" with value "12".
            for (String f : split(s._text, FS))
            {
                if (f.length() < 2 || f.startsWith("AM") && f.equals(s._tag))
                    continue;
                ElemInfo c = null;
                // The first child with a 2-character tag that prefixes the field wins.
                for (ElemInfo k : kids)
                    if (c == null && f.startsWith(k._tag) && k._tag.length() == 2)
                        c = k;
                if (c == null)
                    _status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1).setByteOffset(s._start)
                        .addDescription(DescriptionItemImpl.REASON_VALUE, node._info.getPath() + " " + f.substring(0, 2), f.substring(2));
                else
                    value(node, c, f.substring(2), 0, false);
            }
            return;
        }
        if (_dialect == IDOC || _dialect == NCPDP)
        {
            // IDoc data begins after the 63-character record prefix, and the NCPDP header begins
            // at 0. Each field takes _length characters, and blank slices are skipped but still
            // move the position. For example, fields of 10 and 4 on a 12-character record take
            // 0–10 and 10–12.
            int pos = (_dialect == IDOC) ? 63 : 0;
            for (ElemInfo c : kids)
            {
                int end = Math.min(s._text.length(), pos + Math.max(c._length, 0));
                if (pos < end && !s._text.substring(pos, end).trim().isEmpty())
                    located(node.add(new DataNode(c, null, fromDate(c, s._text.substring(pos, end).trim()))), node);
                pos = end;
            }
            return;
        }
        // Index 0 is the tag, so field k belongs to element k-1.
        List<String> f = split(s._text, _elem);
        boolean msh = _dialect == HL7 && s._tag.matches("MSH|FHS|BHS");
        // Splitting removed MSH-1, the field separator, so it is put back to keep numbering.
        // "MSH|^~\&|APP" gives MSH, "|", "^~\&", APP.
        if (msh)
            f.add(1, _elem);
        for (int k = 1; k < f.size(); k++)
        {
            // An empty field is skipped, but it still takes its position.
            if (f.get(k).isEmpty())
                continue;
            // Fields beyond the structure's elements are reported once, and the rest of the
            // segment is ignored.
            if (k > kids.size())
            {
                _status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1).setLocation(s._line, s._column, null, null)
                    .addDescription(DescriptionItemImpl.REASON_VALUE, node._info.getPath() + " " + k, f.get(k));
                break;
            }
            ElemInfo c = kids.get(k - 1);
            // MSH-1 and MSH-2 hold the separators themselves, so they are neither split nor
            // unescaped.
            boolean raw = msh && k <= 2;
            for (String r : (!raw && c.isRepeating()) ? split(f.get(k), _rep) : List.of(f.get(k)))
                value(node, c, r, 0, raw);
        }
    }

    /**
     * This is set at the start of each read and is only meaningful during one.
     */
    private ExecutionStatusInternal _status;

    private void value(DataNode parent, ElemInfo c, String v, int level, boolean raw)
    {
        if (c.isLeaf() || raw)
        {
            // The steps run in order: unescaping, then the decimal mark, then overpunch, then date
            // and time form. With "," as the decimal mark, "12,5" on a numeric element becomes
            // "12.5".
            String t = raw ? v : unrelease(v);
            if (c.isNumeric() && !".".equals(_decimal))
                t = t.replace(_decimal, ".");
            if (_dialect == NCPDP && c.isNumeric() && c._decimals > 0)
                t = fromOverpunch(t, c._decimals);
            located(parent.add(new DataNode(c, null, fromDate(c, t))), parent);
            return;
        }
        // A composite is split by the component separator at the first level and by the
        // subcomponent separator below that. Parts beyond its elements are dropped, and empty
        // parts are skipped.
        DataNode n = located(parent.add(new DataNode(c, null)), parent);
        List<ElemInfo> kids = elements(c, false);
        List<String> parts = split(v, level == 0 ? _sub : _subSub);
        for (int j = 0; j < parts.size() && j < kids.size(); j++)
            if (!parts.get(j).isEmpty())
                value(n, kids.get(j), parts.get(j), level + 1, false);
    }

    /**
     * Values inside a segment take the segment's location and offsets.
     */
    private static DataNode located(DataNode n, DataNode seg)
    {
        n._line = seg._line;
        n._column = seg._column;
        n._offset = seg._offset;
        n._endOffset = seg._endOffset;
        return n;
    }

    /** A value as written: EDIFACT release characters removed, HL7 escapes replaced. */
    private String unrelease(String v)
    {
        if (_release == null || !v.contains(_release))
            return v;
        if (_dialect == HL7)
        {
            String e = _release;
            return v.replace(e + "F" + e, _elem).replace(e + "S" + e, _sub).replace(e + "T" + e, _subSub)
                .replace(e + "R" + e, _rep).replace(e + "E" + e, e);
        }
        // The release character is dropped and the character after it kept, so "A?+B" becomes
        // "A+B". A release character at the very end is kept.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < v.length(); i++)
        {
            if (v.startsWith(_release, i) && i + 1 < v.length())
                i++;
            sb.append(v.charAt(i));
        }
        return sb.toString();
    }

    /** A CCYYMMDD value of a date element as the date (yyyy-MM-dd), HHMM or HHMMSS of a time element as HH:mm or HH:mm:ss; other values stay. */
    static String fromDate(ElemInfo c, String t)
    {
        // A colon goes after each pair of digits that has a digit following it, so "1230" becomes
        // "12:30" and "123045" becomes "12:30:45".
        if (c._type == ElemInfo.T_TIME && t.matches("\\d{4}(\\d\\d)?"))
            return t.replaceAll("(\\d\\d)(?=\\d)", "$1:");
        // Eight digits get a dash after the fourth and the sixth digit. Anything else is returned
        // unchanged.
        return (c._type == ElemInfo.T_DATE && t.matches("\\d{8}")) ? t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6) : t;
    }

    /** A date of a date element as CCYYMMDD, a time of a time element as HHMM or HHMMSS; other values stay. */
    static String toDate(ElemInfo c, String v)
    {
        if (c != null && c._type == ElemInfo.T_TIME && v.matches("\\d\\d:\\d\\d(:\\d\\d)?"))
            return v.replace(":", "");
        // Values of any other shape, and any value with a null element, are returned unchanged.
        return (c != null && c._type == ElemInfo.T_DATE && v.matches("\\d{4}-\\d\\d-\\d\\d")) ? v.replace("-", "") : v;
    }

    /**
     * Index 0–9 is a positive last digit and index 10–19 a negative one, so "{" is +0, "A" is +1,
     * "}" is -0 and "J" is -1.
     */
    private static final String OVERPUNCH = "{ABCDEFGHI}JKLMNOPQR";

    /** A signed overpunch number with implied decimals as a decimal ("25J" with 2 is -2.51); others stay. */
    static String fromOverpunch(String t, int decimals)
    {
        int k = t.isEmpty() ? -1 : OVERPUNCH.indexOf(t.charAt(t.length() - 1));
        // An empty value, a last character not in the table, or non-digits before it leave the
        // value unchanged.
        if (k < 0 || !t.substring(0, t.length() - 1).matches("\\d*"))
            return t;
        // The digits with the decoded last digit form the unscaled value. For example, "123C" with
        // 2 decimals gives 1233 at scale 2, which is 12.33.
        java.math.BigDecimal d = new java.math.BigDecimal(new java.math.BigInteger(t.substring(0, t.length() - 1) + (k % 10)), decimals);
        return (k >= 10 ? d.negate() : d).toPlainString();
    }

    /** A decimal as a signed overpunch number with implied decimals (-2.51 with 2 is "25J"). */
    static String toOverpunch(String v, int decimals)
    {
        // The value is rounded half up to the implied decimals. For example, "-2.515" with 2 gives
        // -2.52, digits "252", and table index 12, so the result is "25K". A value that is not a
        // number throws NumberFormatException.
        java.math.BigDecimal d = new java.math.BigDecimal(v.trim()).setScale(decimals, java.math.RoundingMode.HALF_UP);
        String digits = d.unscaledValue().abs().toString();
        int last = digits.charAt(digits.length() - 1) - '0';
        return digits.substring(0, digits.length() - 1) + OVERPUNCH.charAt(d.signum() < 0 ? 10 + last : last);
    }

    private String escape(String v)
    {
        // X12 and IDoc values are never escaped, and neither is anything written without a release
        // character.
        if (_release == null || _dialect == X12 || _dialect == IDOC)
            return v;
        String e = _release;
        // The escape character is replaced first so that the escapes added afterwards are not
        // doubled.
        if (_dialect == HL7)
            return v.replace(e, e + "E" + e).replace(_elem, e + "F" + e).replace(_sub, e + "S" + e)
                .replace(_subSub, e + "T" + e).replace(_rep, e + "R" + e);
        // Any character equal to the release character, element separator, component separator,
        // segment terminator or repetition separator gets the release character in front of it.
        StringBuilder sb = new StringBuilder();
        for (char ch : v.toCharArray())
        {
            String s = String.valueOf(ch);
            if (s.equals(e) || s.equals(_elem) || s.equals(_sub) || s.equals(unescape(_seg)) || s.equals(_rep))
                sb.append(e);
            sb.append(ch);
        }
        return sb.toString();
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        return new TreeSerializer(root, props)
        {
            @Override
            protected void write(DataNode doc, Writer w) throws IOException
            {
                // The UNA string runs: component separator, element separator, decimal mark,
                // release character (a space if none), reserved space, terminator.
                if (_dialect == EDIFACT && _una)
                    w.write("UNA" + _sub + _elem + _decimal + (_release != null ? _release : " ") + " " + unescape(_seg));
                if (_dialect == NCPDP)
                {
                    writeNcpdp(doc, w);
                    return;
                }
                if (_dialect != IDOC)
                {
                    writeGroup(doc, w);
                    return;
                }
                // Each record occurrence that records yields becomes one IDoc, numbered with a
                // 16-digit counter that starts at 1.
                ElemInfo rec = doc._info.getRecord();
                int num = 0;
                for (DataNode idoc : records(doc, rec, new ArrayList<>()))
                {
                    String docnum = String.format("%016d", ++num);
                    // The control record puts "EDI_DC40" in 10 columns, then 3 spaces and the IDoc
                    // number. The IDoc type goes at column 39, the extension at 69 and the message
                    // type at 99, padded to 524 characters in all. Longer values are cut.
                    w.write(pad(pad(pad(pad("EDI_DC40", 10) + "   " + docnum, 39) + nz(_idoctyp), 69) + nz(_cimtyp), 99)
                        + pad(nz(_mestyp), 425) + "\n");
                    // Segment numbering starts again for each IDoc. Top-level segments get parent
                    // 0 and level 2.
                    writeIdoc(idoc, w, docnum, new int[1], 0, 2);
                }
            }
        };
    }

    private static String nz(String s)
    {
        return (s == null) ? "" : s;
    }

    private static String pad(String s, int len)
    {
        // Values are cut to len, or padded with spaces on the right.
        return (s.length() >= len) ? s.substring(0, len) : s + " ".repeat(len - s.length());
    }

    private void writeGroup(DataNode n, Writer w) throws IOException
    {
        // The walk follows data order, writing each segment followed by the terminator and
        // descending into loops. Leaves and attributes at group level are skipped.
        for (DataNode c : n._children)
        {
            if (c._info == null || c._info._attribute || c._info.isLeaf())
                continue;
            if (isSegment(c._info))
                w.write(segment(c) + unescape(_seg));
            else
                writeGroup(c, w);
        }
    }

    private void writeNcpdp(DataNode n, Writer w) throws IOException
    {
        for (DataNode c : n._children)
        {
            if (c._info == null || c._info._attribute || c._info.isLeaf())
                continue;
            if (!isSegment(c._info))
            {
                // Each occurrence of a repeating group is preceded by GS, which is what read turns
                // back into a segment start.
                if (c._info.isRepeating())
                    w.write(GS);
                writeNcpdp(c, w);
                continue;
            }
            String tag = c._info._tag;
            List<ElemInfo> kids = elements(c._info, true);
            StringBuilder sb = new StringBuilder();
            // A header field shows only its first occurrence. Numbers are padded with leading
            // zeros and text with trailing spaces, and a value longer than its field is kept
            // whole.
            if (!isSegId(tag))
            {
                for (ElemInfo f : kids)
                {
                    List<DataNode> l = c.getChildren(f);
                    String v = l.isEmpty() ? "" : ncpdpValue(l.get(0));
                    int len = Math.max(f._length, v.length());
                    sb.append(f.isNumeric() && !v.isEmpty() ? "0".repeat(len - v.length()) + v : pad(v, len));
                }
                w.write(sb.toString());
                continue;
            }
            sb.append(SS);
            // The AM id is written only when the structure has no "AM" field of its own. A tag of
            // "07" becomes "AM07".
            if (kids.stream().noneMatch(f -> "AM".equals(f._tag)))
                sb.append(FS).append(tag.startsWith("AM") ? tag : "AM" + tag);
            // Every occurrence of a field is written as FS, its id and its value.
            for (ElemInfo f : kids)
                for (DataNode v : c.getChildren(f))
                    sb.append(FS).append(f._tag).append(ncpdpValue(v));
            w.write(sb.toString());
        }
    }

    private static String ncpdpValue(DataNode n)
    {
        String v = toDate(n._info, n.getText());
        // A numeric value with implied decimals is written in overpunch form. A blank value stays
        // blank.
        return (n._info.isNumeric() && n._info._decimals > 0 && !v.trim().isEmpty()) ? toOverpunch(v, n._info._decimals) : v;
    }

    private String segment(DataNode n)
    {
        List<String> f = new ArrayList<>();
        f.add(n._info._tag);
        boolean msh = _dialect == HL7 && n._info._tag.matches("MSH|FHS|BHS");
        List<ElemInfo> kids = elements(n._info, false);
        for (int k = 0; k < kids.size(); k++)
        {
            List<String> reps = new ArrayList<>();
            // Each occurrence of a field becomes one repetition. MSH-2 is written as raw text so
            // that its separators are not escaped.
            for (DataNode v : n.getChildren(kids.get(k)))
                reps.add(msh && k == 1 ? v.getText() : text(v, 0));
            if (msh && k == 0)
                continue; // MSH-1 is the field separator itself
            // A missing MSH-2 is built from the current separators: component, repetition, escape
            // and subcomponent, for example "^~\&".
            if (msh && k == 1 && reps.isEmpty())
                reps.add(_sub + _rep + nz(_release) + _subSub);
            f.add(String.join(nz(_rep), reps));
        }
        // Trailing empty fields are dropped, so "NM1", "A", "", "" is written as "NM1*A".
        return trimJoin(f, _elem);
    }

    private String text(DataNode n, int level)
    {
        if (n._info == null || n._info.isLeaf())
        {
            ElemInfo e = n._info;
            // A leaf is converted back to document form in this order: date form, decimal mark,
            // padding to _minLength, then escaping. A numeric value "42" with a minimum of 5
            // becomes "00042".
            String v = toDate(e, n.getText());
            if (e != null && e.isNumeric() && !".".equals(_decimal))
                v = v.replace(".", _decimal);
            if (e != null && v.length() < e._minLength)
                v = e.isNumeric() ? "0".repeat(e._minLength - v.length()) + v : pad(v, e._minLength);
            return escape(v);
        }
        List<String> parts = new ArrayList<>();
        // Only each component's first occurrence is written. Deeper levels are joined with the
        // subcomponent separator.
        for (ElemInfo c : elements(n._info, false))
        {
            List<DataNode> l = n.getChildren(c);
            parts.add(l.isEmpty() ? "" : text(l.get(0), level + 1));
        }
        return trimJoin(parts, level == 0 ? _sub : _subSub);
    }

    /** Joins the parts, leaving out empty trailing ones. */
    private static String trimJoin(List<String> parts, String delim)
    {
        int n = parts.size();
        // At least one part is always kept, so "A", "", "" gives "A" and "", "" gives "".
        while (n > 1 && parts.get(n - 1).isEmpty())
            n--;
        return String.join(delim, parts.subList(0, n));
    }

    /** Writes the data records of an IDoc's segments below n (numbered from count[0], parent number psgnum). */
    private void writeIdoc(DataNode n, Writer w, String docnum, int[] count, int psgnum, int level) throws IOException
    {
        for (DataNode c : n._children)
        {
            if (c._info == null || c._info.isLeaf())
                continue;
            // count is shared across the whole recursion, so segments are numbered depth-first
            // through the entire IDoc.
            int segnum = ++count[0];
            // The prefix is the 30-character name, 3 spaces, the 16-digit IDoc number, then
            // segment number, parent number and level. That makes 63 characters, which is where
            // read starts the fields.
            StringBuilder sb = new StringBuilder(pad(c._info._tag, 30) + "   " + docnum
                + String.format("%06d%06d%02d", segnum, psgnum, level));
            for (ElemInfo f : elements(c._info, true))
            {
                List<DataNode> l = c.getChildren(f);
                // Only the first occurrence of a field is written, cut or padded to the field's
                // length.
                sb.append(pad(l.isEmpty() ? "" : toDate(f, l.get(0).getText()), Math.max(f._length, 0)));
            }
            w.write(pad(sb.toString(), 1063) + "\n");
            // Child segments record this segment's number as their parent, one level deeper.
            writeIdoc(c, w, docnum, count, segnum, level + 1);
        }
    }
}
