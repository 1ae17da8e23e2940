/*
 * Reads one fixed-layout record into a DataNode tree and writes a tree back to bytes. Reading
 * loads the whole input into _data and sets _end and _status; readItem then walks the element tree
 * depth first, advancing a byte position and handing each leaf's bytes to decode. Those three
 * fields hold the state of the current read, so read must set them before readItem, decode, error
 * or bad run. Writing first sizes the record with size, then writeItem lays every item out at
 * fixed offsets in a zeroed buffer, turning text into bytes through encode. Reading ignores
 * REDEFINES items; writing overlays one only when the document supplies it.
 */
package com.valtano.transform.runtime.rep;

import com.valtano.transform.Types;
import com.valtano.transform.runtime.DescriptionItemImpl;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.StatusItemImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * COBOL data (rep 180): one record laid out as its copybook says. Each elementary item takes
 * getMaxSize() bytes: text in the representation's encoding (EBCDIC or ASCII), display numbers
 * with implied decimals (zoned: sign over-punched in the last digit), packed decimals (COMP-3),
 * binary integers (COMP, in the byte order) or floats (COMP-1/2); groups are their items in
 * order, OCCURS repeats them, and a REDEFINES item overlays the bytes of the item it names.
 */
public class CobolFormat extends DocFormat
{
    /**
     * Byte order of binary integers and floats, for both reading and writing.
     */
    public ByteOrder _byteOrder = ByteOrder.BIG_ENDIAN;
    /**
     * OCCURS counts above this draw an error on read, but the occurrences are still read.
     */
    public int       _largeOccurs = 1000;
    /**
     * _padDecimals keeps leading integer zeroes of decoded numbers; the _allowAny flags silence
     * the warning for malformed display, zoned and packed values, and _allowSpacesPacked reads an
     * all-blank packed item as empty.
     */
    public boolean   _padDecimals, _allowSpacesPacked, _allowAnyDisplay, _allowAnyZoned, _allowAnyPacked;
    /**
     * Options used only when reading: a record descriptor word in front, CRLF folded to LF before
     * parsing, short data accepted without error, and text items trimmed.
     */
    public boolean   _variableBlocked, _crlfToLf, _acceptEarlyEnd, _trim;

    /**
     * State of the current read, replaced by each call to read.
     */
    private byte[]                 _data;
    private int                    _end;
    private ExecutionStatusInternal _status;

    public CobolFormat()
    {
        _encoding = "IBM037";
    }

    private Charset cs()
    {
        // Looked up on every use; an unknown name throws IllegalArgumentException, which read
        // reports as a bad encoding.
        return Charset.forName(_encoding);
    }

    @Override
    public DataNode read(InputStream in, String systemId, ElemInfo root, ExecutionStatusInternal status)
    {
        try
        {
            _data = in.readAllBytes();
            _status = status;
            if (_crlfToLf)
                _data = new String(_data, "ISO-8859-1").replace("\r\n", "\n").getBytes("ISO-8859-1");
            int pos = 0;
            _end = _data.length;
            if (_variableBlocked && _data.length >= 4)
            {
                // the record descriptor word: the record's length (with the word) then two zero bytes
                _end = Math.min(_data.length, ((_data[0] & 0xff) << 8 | (_data[1] & 0xff)));
                pos = 4;
            }
            DataNode doc = new DataNode(root, null);
            pos = readItem(doc, pos);
            // Bytes after the record warn only when they decode to more than blanks in the text
            // encoding.
            if (pos < _end && !new String(_data, pos, _end - pos, cs()).trim().isEmpty())
                status.addItem(2, StatusItemImpl.CODE_UNKNOWN_ELEM, null, 1).setByteOffset(pos)
                    .addDescription(DescriptionItemImpl.REASON_TEXT, root._name, (_end - pos) + " bytes after the record");
            return doc;
        }
        catch (IOException | IllegalArgumentException ex)
        {
            // The whole document is lost: nothing partially read is returned.
            status.addItem(4, StatusItemImpl.CODE_BAD_ENCODING, ex, 1).setLocation(0, 0, systemId, null);
            return null;
        }
    }

    /** Reads node's item at pos; returns the position after it. */
    private int readItem(DataNode node, int pos)
    {
        ElemInfo e = node._info;
        node._offset = pos;
        if (e.isLeaf())
        {
            // A leaf takes exactly _length bytes, fewer only at the data's end; Math.max(len, 0)
            // covers a position already past _end, as after a descriptor word giving less than
            // four.
            int len = Math.min(e._length, _end - pos);
            // Short data is an error unless _acceptEarlyEnd is set, but the bytes present are
            // still decoded.
            if (len < e._length && !_acceptEarlyEnd)
                error(StatusItemImpl.CODE_MISSING_ELEM, pos, e, "the data ends after " + Math.max(len, 0) + " of " + e._length + " bytes");
            node._value = decode(e, Arrays.copyOfRange(_data, pos, pos + Math.max(len, 0)), pos);
            node._endOffset = pos + Math.max(len, 0);
            return pos + Math.max(len, 0);
        }
        for (ElemInfo c : e._children)
        {
            if (c._redefines != null)
                continue; // the item redefined is the one read
            // A negative _maxOccurs is unbounded: occurrences are read until the data ends.
            int n = (c._maxOccurs < 0) ? Integer.MAX_VALUE : c._maxOccurs;
            if (c._maxOccurs > _largeOccurs)
                error(StatusItemImpl.CODE_TOO_MANY, pos, c, "OCCURS " + c._maxOccurs + " is above " + _largeOccurs);
            // Occurrences are read while data remains, so OCCURS 3 reads three unless the record
            // ends first.
            for (int i = 0; i < n && pos < _end; i++)
                pos = readItem(node.add(new DataNode(c, null)), pos);
        }
        node._endOffset = pos;
        return pos;
    }

    private void error(int code, int pos, ElemInfo e, String text)
    {
        _status.addItem(4, code, null, 1).setByteOffset(pos).addDescription(DescriptionItemImpl.REASON_TEXT, e.getPath(), text);
    }

    /** The text of an elementary item's bytes. */
    private String decode(ElemInfo e, byte[] b, int pos)
    {
        // Floats (COMP-1/2) need all their bytes: 4 bytes give a float, 8 or more a double from
        // the first 8, and any other length, or fewer bytes than _length, gives empty text.
        if (e._dataType == Types.DOUBLE && e._dataFormat == 2)
        {
            if (b.length < e._length || b.length != 4 && b.length < 8)
                return "";
            ByteBuffer bb = ByteBuffer.wrap(b).order(_byteOrder);
            return (b.length == 4) ? Float.toString(bb.getFloat()) : Double.toString(bb.getDouble());
        }
        String digits;
        boolean negative = false;
        // Non-numeric items take the default branch; numeric ones go by _dataFormat, and formats
        // other than 2, 3 and 4 are read as display text.
        switch (numeric(e) ? e._dataFormat : 1)
        {
        case 2:
            // The bytes become a big-endian two's-complement integer, reversed first for
            // little-endian: FF FE with 2 decimals gives -0.02.
            byte[] be = b.clone();
            if (_byteOrder == ByteOrder.LITTLE_ENDIAN)
                for (int i = 0; i < be.length / 2; i++)
                {
                    byte t = be[i];
                    be[i] = be[be.length - 1 - i];
                    be[be.length - 1 - i] = t;
                }
            return scaled(e, be.length == 0 ? BigInteger.ZERO : new BigInteger(be));
        case 3:
            StringBuilder sb = new StringBuilder();
            boolean spaces = true;
            for (byte x : b)
            {
                // spaces stays true only when every byte is an EBCDIC or ASCII space.
                spaces &= x == 0x40 || x == 0x20;
                sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
            }
            if (spaces && _allowSpacesPacked)
                return "";
            // The last nibble is the sign and the others are digits: 12 3C reads as 123, while a
            // last nibble of D or B would make it negative; an empty item reads as zero.
            char sign = sb.length() > 0 ? sb.charAt(sb.length() - 1) : 'c';
            digits = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
            negative = sign == 'd' || sign == 'b';
            // A non-digit nibble among the digits, or a sign nibble from 0 to 9, makes the value
            // invalid.
            if (!digits.matches("\\d*") || "abcdef".indexOf(sign) < 0)
                return bad(e, pos, sb.toString(), _allowAnyPacked);
            break;
        case 4:
            String s = new String(b, cs());
            if (s.isEmpty())
                return s;
            char last = s.charAt(s.length() - 1);
            int d = "{ABCDEFGHI".indexOf(last);
            if (d < 0 && (d = "}JKLMNOPQR".indexOf(last)) >= 0 || (d < 0 && (d = "pqrstuvwxy".indexOf(last)) >= 0))
                negative = true;
            digits = s.substring(0, s.length() - 1) + (d >= 0 ? Integer.toString(d) : String.valueOf(last));
            if (!digits.matches("\\d+"))
                return bad(e, pos, s, _allowAnyZoned);
            break;
        default:
            String t = new String(b, cs());
            if (!numeric(e))
                return _trim ? t.trim() : t;
            // Display numbers are trimmed and may carry one leading sign; all-blank text reads as
            // empty, not as zero.
            digits = t.trim();
            if (digits.startsWith("-") || digits.startsWith("+"))
            {
                negative = digits.startsWith("-");
                digits = digits.substring(1);
            }
            if (!digits.matches("\\d*"))
                return bad(e, pos, t, _allowAnyDisplay);
            if (digits.isEmpty())
                return "";
        }
        // Digits can be empty here only for a packed item, and then count as zero.
        BigInteger n = new BigInteger(digits.isEmpty() ? "0" : digits);
        String v = scaled(e, negative ? n.negate() : n);
        if (_padDecimals && e._decimals > 0)
        {
            // keep the leading zeroes of the picture's integer digits
            int intDigits = digits.length() - e._decimals;
            String abs = v.startsWith("-") ? v.substring(1) : v;
            int have = abs.indexOf('.');
            v = (negative ? "-" : "") + "0".repeat(Math.max(0, intDigits - have)) + abs;
        }
        return v;
    }

    private String bad(ElemInfo e, int pos, String raw, boolean allowed)
    {
        // An invalid value is kept as its raw text, hex for packed items, and warns unless the
        // matching allow flag is set.
        if (!allowed)
            _status.addItem(2, StatusItemImpl.CODE_INVALID_VALUE, null, 1).setByteOffset(pos)
                .addDescription(DescriptionItemImpl.REASON_VALUE, e.getPath(), raw);
        return raw;
    }

    private static boolean numeric(ElemInfo e)
    {
        // Relies on Types numbering the numeric types from INTEGER through DOUBLE.
        return e._dataType >= Types.INTEGER && e._dataType <= Types.DOUBLE;
    }

    private static String scaled(ElemInfo e, BigInteger n)
    {
        // The implied decimals become the scale: 12345 with 2 decimals gives 123.45; a negative
        // count is treated as none.
        return new BigDecimal(n, Math.max(e._decimals, 0)).toPlainString();
    }

    @Override
    public TreeSerializer newSerializer(ElemInfo root, Properties props)
    {
        return new TreeSerializer.Binary(root, props)
        {
            @Override
            protected void encode(DataNode doc, OutputStream out) throws IOException
            {
                // Java zero-fills a new array, so any byte no item writes stays zero.
                byte[] b = new byte[size(doc._info)];
                writeItem(doc._info, doc, b, 0);
                out.write(b);
            }
        };
    }

    /** The bytes an item takes (all its occurrences when withOccurs). */
    private int size(ElemInfo e)
    {
        // A leaf counts its _length, and a group adds each non-REDEFINES child's size times its
        // OCCURS, at least once: 5 bytes OCCURS 3 plus 2 bytes makes 17; overlays add nothing
        // because they reuse their target's bytes.
        int n = 0;
        if (e.isLeaf())
            n = Math.max(e._length, 0);
        for (ElemInfo c : e._children)
            if (c._redefines == null)
                n += size(c) * Math.max(c._maxOccurs, 1);
        return n;
    }

    /** Writes item e (its node n, or filler when null) at pos. */
    private void writeItem(ElemInfo e, DataNode n, byte[] b, int pos) throws IOException
    {
        if (e.isLeaf())
        {
            // A missing node writes the encoding of empty text: spaces for text items, zero for
            // numbers.
            byte[] v = encode(e, n == null ? "" : n.getText().trim());
            // Bytes beyond the item's length are dropped, so a long value cannot spill into the
            // next item.
            System.arraycopy(v, 0, b, pos, Math.min(v.length, e._length));
            return;
        }
        // Start offsets of the children written so far, keyed by name, so a later REDEFINES
        // sibling can find its target.
        Map<String, Integer> starts = new HashMap<>();
        for (ElemInfo c : e._children)
        {
            List<DataNode> l = (n == null) ? List.of() : n.getChildren(c);
            // A REDEFINES child writes only its first node, and only when its target came earlier
            // among the siblings; it never advances pos.
            if (c._redefines != null)
            {
                // an alternative given in the document is written over the item it redefines
                if (!l.isEmpty() && starts.containsKey(c._redefines))
                    writeItem(c, l.get(0), b, starts.get(c._redefines));
                continue;
            }
            starts.put(c._name, pos);
            // Every occurrence up to OCCURS is laid out, missing ones as filler, so the record's
            // size does not depend on the document.
            for (int i = 0; i < Math.max(c._maxOccurs, 1); i++)
            {
                writeItem(c, i < l.size() ? l.get(i) : null, b, pos);
                pos += size(c);
            }
        }
    }

    /** The bytes of an elementary item's value. */
    private byte[] encode(ElemInfo e, String v) throws IOException
    {
        int len = Math.max(e._length, 0);
        if (!numeric(e))
        {
            // Text is padded with spaces in characters, then cut or zero-padded to the item's byte
            // length.
            byte[] t = (v + " ".repeat(Math.max(0, len - v.length()))).getBytes(cs());
            return Arrays.copyOf(t, len);
        }
        // Empty numeric text encodes as zero; any other text must pass isValid as T_DECIMAL, or
        // the write fails.
        if (!v.isEmpty() && !isValid(ElemInfo.T_DECIMAL, v))
            throw new IOException("The value \"" + v + "\" of " + e.getPath() + " is not a number");
        BigDecimal d = v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
        if (e._dataType == Types.DOUBLE && e._dataFormat == 2)
        {
            // A 4-byte item holds a float and any other length a double.
            ByteBuffer bb = ByteBuffer.allocate(len).order(_byteOrder);
            if (len == 4)
                bb.putFloat(d.floatValue());
            else
                bb.putDouble(d.doubleValue());
            return bb.array();
        }
        // Rounded half-up to the implied decimals: 12.345 with 2 decimals gives the unscaled 1235.
        BigInteger u = d.setScale(Math.max(e._decimals, 0), java.math.RoundingMode.HALF_UP).unscaledValue();
        String digits = u.abs().toString();
        switch (e._dataFormat)
        {
        case 2:
            // The two's-complement bytes are right-aligned, sign-extended with FF for negatives
            // and cut on the left when too long, then reversed for little-endian.
            byte[] x = u.toByteArray();
            byte[] r = new byte[len];
            Arrays.fill(r, (byte)(u.signum() < 0 ? 0xff : 0));
            for (int i = 0; i < Math.min(x.length, len); i++)
                r[len - 1 - i] = x[x.length - 1 - i];
            if (_byteOrder == ByteOrder.LITTLE_ENDIAN)
                for (int i = 0; i < len / 2; i++)
                {
                    byte t = r[i];
                    r[i] = r[len - 1 - i];
                    r[len - 1 - i] = t;
                }
            return r;
        case 3:
            // Digits are zero-padded to fill every nibble but the last, which holds the sign C or
            // D, and extra leading digits are cut: 1235 in 3 bytes gives 01 23 5C.
            String nib = "0".repeat(Math.max(0, len * 2 - 1 - digits.length())) + digits + (u.signum() < 0 ? "d" : "c");
            nib = nib.substring(nib.length() - len * 2);
            byte[] p = new byte[len];
            for (int i = 0; i < len; i++)
                p[i] = (byte)Integer.parseInt(nib.substring(i * 2, i * 2 + 2), 16);
            return p;
        case 4:
            // Zero-padded to the length, high digits cut, then the last digit over-punched: -1235
            // in 5 bytes gives 0123N.
            String z = "0".repeat(Math.max(0, len - digits.length())) + digits;
            z = z.substring(z.length() - len);
            int last = z.charAt(len - 1) - '0';
            z = z.substring(0, len - 1) + (u.signum() < 0 ? "}JKLMNOPQR" : "{ABCDEFGHI").charAt(last);
            return z.getBytes(cs());
        default:
            // Negatives get a leading minus, zeroes fill between sign and digits, and high digits
            // are cut when too long: -1235 in 6 bytes gives -01235.
            String sign = u.signum() < 0 ? "-" : "";
            String t = "0".repeat(Math.max(0, len - sign.length() - digits.length())) + digits;
            return (sign + t.substring(Math.max(0, t.length() - len + sign.length()))).getBytes(cs());
        }
    }
}
