/*
 * Evaluates calls of library functions for a MapEvaluator. call takes the function node behind an
 * expression and dispatches on its "Category/Name" path. It evaluates the needed arguments through
 * the evaluator with arg, s and list, and returns text, a number, a boolean, a list or null.
 * User-category functions go back to the evaluator. XPath nodes that no path matched go to xpath;
 * any other path is reported as unsupported and yields null. Variables, execution properties, the
 * status and the test context all come from the evaluator's context, so a value set by one call is
 * seen by later calls in that run. Reflection, I/O, database and called-map failures are thrown,
 * not reported.
 */
package com.valtano.transform.runtime.func;

import com.valtano.base.BaseNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.func.functions.*;
import com.valtano.transform.func.functions.masking.*;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.MapExecutionContextImpl;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeTestContext;
import com.valtano.transform.runtime.StatusItemImpl;
import com.valtano.transform.runtime.rep.DataNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The rules of the library functions: one case per function, over the values of its arguments.
 * Dates are exchanged as ISO-8601 text (2024-05-01, 2024-05-01T10:30:00).
 */
public class Functions
{
    protected final MapEvaluator _ev;
    /**
     * Used only by generate.
     */
    private final SecureRandom   _random = new SecureRandom();

    public Functions(MapEvaluator ev)
    {
        _ev = ev;
    }

    /**
     * A missing argument, or one that is not an expression, gives null without evaluation. uf goes
     * to both the lookup and the evaluation.
     */
    protected Object arg(ExprNode call, int i, ExprNode uf)
    {
        BaseNode a = call.getArgValue(i, uf);
        return (a instanceof ExprNode) ? _ev.eval((ExprNode)a, uf) : null;
    }

    protected String s(ExprNode call, int i, ExprNode uf)
    {
        return MapEvaluator.str(arg(call, i, uf));
    }

    protected List<Object> list(ExprNode call, int i, ExprNode uf)
    {
        return MapEvaluator.asList(arg(call, i, uf));
    }

    /**
     * Whitespace-only text counts as blank.
     */
    static boolean blank(String v)
    {
        return v == null || v.trim().isEmpty();
    }

    /** The truth of a condition value: a non-empty list, true, a non-zero number, a non-empty text. */
    public static boolean truth(Object v)
    {
        if (v instanceof Boolean)
            return (Boolean)v;
        if (v instanceof List)
            return !MapEvaluator.asList(v).isEmpty();
        String t = MapEvaluator.str(v);
        if (blank(t))
            return false;
        t = t.trim();
        // Examples: "FALSE" and "0" are false. "0.00" is numeric with signum 0, so false. "abc" is
        // not a number and counts as true.
        if (t.equalsIgnoreCase("false") || t.equals("0"))
            return false;
        try
        {
            return new BigDecimal(t).signum() != 0;
        }
        catch (NumberFormatException ex)
        {
            return true;
        }
    }

    /** Evaluates a call of a library function. */
    public Object call(ExprNode call, ExprNode uf)
    {
        FuncNode f = call.getFunc();
        if (f == null)
            return null;
        // User functions are checked before the path switch, so their paths never reach it.
        if (FuncLibrary.USER_CATEGORY.equals(f.getCategory()))
            return _ev.evalUserFunc(call, uf);
        switch (f.getPath())
        {
        case "General/Constant":
            return ((ConstNode)f).getValue();
        case "General/ConstantIfBlank":
        {
            String v = s(call, 0, uf);
            // Whitespace-only input is replaced too; a non-blank value is returned untrimmed.
            return blank(v) ? ((ConstIfBlankNode)f).getValue() : v;
        }
        case "General/ChoiceValue":
            for (Object o : list(call, 0, uf))
            {
                String v = MapEvaluator.str(o);
                // Returns the first non-null value, skipping blank ones when isSkipBlank is set.
                // It returns null when none is left.
                if (v != null && !(((ChoiceValueNode)f).isSkipBlank() && blank(v)))
                    return v;
            }
            return null;
        case "General/ValueMapping":
            // A ValueMapping evaluated alone just yields its first argument; mapValues reads the
            // mappings directly.
            return s(call, 0, uf);
        case "General/MapValues":
            return mapValues((MapValuesNode)f, call, uf);
        case "String/Concat":
        {
            List<String> parts = new ArrayList<>();
            for (Object o : list(call, 0, uf))
            {
                String part = MapEvaluator.str(o);
                // Null parts are dropped, so no separator doubles: a, null, b joined with ","
                // gives "a,b".
                if (part != null)
                    parts.add(part);
            }
            String sep = ((ConcatNode)f).getSeparator();
            return String.join(sep != null ? sep : "", parts);
        }
        case "String/Translate":
        {
            String v = s(call, 0, uf);
            TranslateNode t = (TranslateNode)f;
            // Example: with from "ab" and to "X", "abc" becomes "Xc". a maps to X; b has no
            // counterpart and is deleted.
            return (v == null) ? null : translate(v, nz(t.getFrom()), nz(t.getTo()));
        }
        case "String/Contains":
        {
            String v = nz(s(call, 0, uf));
            ContainsNode c = (ContainsNode)f;
            // A null value counts as empty. An empty search value is contained in any text.
            return c.isIgnoreCase() ? v.toLowerCase().contains(nz(c.getValue()).toLowerCase()) : v.contains(nz(c.getValue()));
        }
        case "String/Replace":
        {
            String v = s(call, 0, uf);
            ReplaceNode r = (ReplaceNode)f;
            // A blank search text leaves the value as it is. In regex mode, "$" and "\" in the
            // replacement have their regex meaning.
            if (v == null || blank(r.getSearch()))
                return v;
            return r.isRegex() ? v.replaceAll(r.getSearch(), nz(r.getReplacement()))
                : v.replace(r.getSearch(), nz(r.getReplacement()));
        }
        case "String/Matches":
            // The pattern must match the whole value. A null value or null pattern is read as
            // empty text.
            return Pattern.compile(nz(((MatchesNode)f).getPattern())).matcher(nz(s(call, 0, uf))).matches();
        case "String/RightAlign":
        {
            String v = nz(s(call, 0, uf));
            RightAlignNode r = (RightAlignNode)f;
            // Only the first character of the pad text is used; a blank pad text means a space.
            String pad = blank(r.getPadChar()) ? " " : r.getPadChar().substring(0, 1);
            int len = r.getLength();
            // Longer values keep their rightmost characters: "12345" at length 3 gives "345". A
            // value of "7" with pad "0" gives "007".
            return (v.length() >= len) ? v.substring(v.length() - len) : pad.repeat(len - v.length()) + v;
        }
        case "String/StringInList":
        {
            String v = nz(s(call, 0, uf)).trim();
            StringInListNode n = (StringInListNode)f;
            // Items are split on commas and trimmed, as is the value. Example: the list "A, B"
            // contains "B".
            for (String item : nz(n.getList()).split(","))
            {
                if (n.isIgnoreCase() ? item.trim().equalsIgnoreCase(v) : item.trim().equals(v))
                    return true;
            }
            return false;
        }
        case "Number/Abs":
            // A blank or non-numeric value throws NumberFormatException from BigDecimal.
            return number(s(call, 0, uf)).abs();
        case "Number/Round":
            // Rounds half up: 2.345 with 2 decimals gives 2.35, and -2.345 gives -2.35.
            return number(s(call, 0, uf)).setScale(((RoundNode)f).getDecimals(), RoundingMode.HALF_UP);
        case "DateTime/Parse":
            return parseDate(s(call, 0, uf), ((ParseDateTimeNode)f).getPattern());
        case "DateTime/Format":
            return formatDate(s(call, 0, uf), ((FormatDateTimeNode)f).getPattern());
        case "DateTime/Extract":
        {
            TemporalAccessor t = temporal(s(call, 0, uf));
            // The result is an int. A field the value lacks, such as the hour of a plain date,
            // throws from get.
            return (t == null) ? null : t.get(field(((ExtractFromDateTimeNode)f).getField()));
        }
        case "DateTime/Add":
        {
            TemporalAccessor t = temporal(s(call, 0, uf));
            String amount = s(call, 1, uf);
            if (t == null || blank(amount))
                return null;
            // The amount must be whole-number text. Example: "2024-05-01" plus 3 with field
            // "month" adds MONTHS and gives "2024-08-01".
            return ((Temporal)t).plus(Long.parseLong(amount.trim()), unit(((AddToDateTimeNode)f).getField())).toString();
        }
        case "Aggregate/Concat":
        {
            List<String> parts = new ArrayList<>();
            for (Object o : list(call, 0, uf))
            {
                String part = MapEvaluator.str(o);
                if (part != null)
                    parts.add(part);
            }
            String sep = ((AgConcatNode)f).getSeparator();
            return String.join(sep != null ? sep : "", parts);
        }
        case "Variables/Get":
            // Null when the variable was never set in this run.
            return _ev.getContext().getVariables().get(((GetVariableNode)f).getVariableName());
        case "Variables/Set":
        {
            String v = s(call, 0, uf);
            // The value is stored as text, or null, and is also returned.
            _ev.getContext().getVariables().put(((SetVariableNode)f).getVariableName(), v);
            return v;
        }
        case "Variables/GetContext":
        case "Properties/Get":
        {
            String name = (f instanceof GetPropNode) ? ((GetPropNode)f).getPropertyName()
                : ((GetContextVariableNode)f).getVariableName();
            Map<String, Object> props = _ev.getContext().getExecutionProperties();
            Object v = (props != null) ? props.get(name) : null;
            // An execution property wins. Otherwise the Java system property of the same name is
            // returned, which may be null.
            return (v != null) ? v.toString() : System.getProperty(name);
        }
        case "Properties/MapProperty":
        {
            PropNode p = (PropNode)f;
            // Writes into the run's variables, not the execution properties, so Variables/Get with
            // the same name sees it.
            _ev.getContext().getVariables().put(p.getPropertyName(), p.getValue());
            return p.getValue();
        }
        case "Properties/GetElementProperty":
            return elemProp(arg(call, 0, uf), ((GetElemPropNode)f).getPropertyName());
        case "Properties/GetSequenceFromLocalFile":
            return nextSequence(((GetSequenceFromLocalFileNode)f).getFileName());
        case "Iteration/Fixed":
            // Count n gives the list 1..n; a count of 0 or less gives an empty list.
            return range(1, ((IterFixedNode)f).getCount());
        case "Iteration/Sequence":
            return range(((IterSeqNode)f).getStart(), ((IterSeqNode)f).getEnd());
        case "Iteration/FilterSingleIndex":
        {
            List<Object> l = list(call, 0, uf);
            int i = ((IterFilterSingleIndexNode)f).getIndex();
            // The index is 1-based; an out-of-range index gives null.
            return (i >= 1 && i <= l.size()) ? l.get(i - 1) : null;
        }
        case "Iteration/Index":
            return _ev.getIndex(((IterIndexNode)f).getLevel());
        case "Validation/Report":
        {
            String v = s(call, 0, uf);
            // Adds a status item only for a blank value; the value is returned either way.
            if (blank(v))
                validation((ValidateReportNode)f);
            return v;
        }
        case "Validation/Group":
        {
            List<Object> l = list(call, 0, uf);
            if (l.isEmpty())
                validation((ValidateGroupNode)f);
            return l;
        }
        case "Validation/ConditionalReport":
            // Reports when the first argument is true; the result is always the second argument.
            if (truth(arg(call, 0, uf)))
                validation((CondValidateReportNode)f);
            return s(call, 1, uf);
        case "Java/Call":
            return javaCall((JavaNode)f, list(call, 0, uf));
        case "IO/ReadUrl":
            return readUrl(((IoReadUrlNode)f).getUrl());
        case "IO/WriteUrl":
            return writeUrl((IoWriteUrlNode)f, s(call, 0, uf));
        case "Binary/Conversion":
        {
            BinaryConversionNode b = (BinaryConversionNode)f;
            String v = s(call, 0, uf);
            // Charset.forName throws for an unknown encoding name. Decoding trims the Base64 text
            // first.
            Charset cs = blank(b.getEncoding()) ? StandardCharsets.UTF_8 : Charset.forName(b.getEncoding());
            if (v == null)
                return null;
            return b.isToBinary() ? Base64.getEncoder().encodeToString(v.getBytes(cs))
                : new String(Base64.getDecoder().decode(v.trim()), cs);
        }
        case "Database/Lookup":
        {
            DatabaseLookupNode d = (DatabaseLookupNode)f;
            return dbLookup(d.getDatabase(), d.getTableName(), d.getColumnName(), d.getWhereString(), s(call, 0, uf), null);
        }
        case "Database/LookupAndUpdate":
        {
            DatabaseLookupAndUpdateNode d = (DatabaseLookupAndUpdateNode)f;
            return dbLookup(d.getDatabase(), d.getTableName(), d.getColumnName(), d.getWhereString(), s(call, 0, uf),
                new String[] { s(call, 1, uf) });
        }
        case "Map/Execute":
            return executeMap(((ExecuteMapNode)f).getMapPath(), s(call, 0, uf));
        case "Masking/Generate":
            return generate(nz(((GenerateNode)f).getPattern()));
        case "Masking/MaskAddress":
            return mask(s(call, 0, uf), ((DataMaskingNode)f).getMaskChar(), true);
        case "Masking/MaskEmail":
        {
            String v = s(call, 0, uf);
            int at = (v == null) ? -1 : v.indexOf('@');
            return (at < 0) ? mask(v, ((DataMaskingNode)f).getMaskChar(), false)
                : mask(v.substring(0, at), ((DataMaskingNode)f).getMaskChar(), false) + v.substring(at);
        }
        case "Masking/ReplaceAll":
            return mask(s(call, 0, uf), ((DataMaskingNode)f).getMaskChar(), false);
        case "Masking/RemoveFirstChars":
        {
            String v = s(call, 0, uf);
            int n = ((RemoveFirstCharsNode)f).getCount();
            return (v == null) ? null : v.substring(Math.min(Math.max(n, 0), v.length()));
        }
        default:
            // Reached only when no path case matched.
            if (f instanceof XPathNode)
                return xpath((XPathNode)f, s(call, 0, uf));
            _ev.report(StatusItemImpl.CODE_UNSUPPORTED_FUNC, null, f.getPath());
            return null;
        }
    }

    static String nz(String s)
    {
        return (s == null) ? "" : s;
    }

    static BigDecimal number(String v)
    {
        return new BigDecimal(nz(v).trim());
    }

    /**
     * Characters absent from "from" pass through. Those whose position has no counterpart in "to"
     * are deleted. For a character listed twice in "from", its first position wins.
     */
    static String translate(String v, String from, String to)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : v.toCharArray())
        {
            int i = from.indexOf(c);
            if (i < 0)
                sb.append(c);
            else if (i < to.length())
                sb.append(to.charAt(i));
        }
        return sb.toString();
    }

    /** The XPath-style string functions. */
    protected Object xpath(XPathNode f, String v)
    {
        if (v == null)
            return null;
        switch (nz(f.getFunctionName()))
        {
        case "left":
            // A negative length counts as 0: left of "abc" with length -1 gives "".
            return v.substring(0, Math.min(v.length(), Math.max(f.getLength(), 0)));
        case "right":
            return v.substring(Math.max(0, v.length() - Math.max(f.getLength(), 0)));
        case "substring":
        {
            // The start is 1-based, and values below 1 count as 1. A length of 0 or less means to
            // the end. Example: "abcdef", start 2, length 3 gives "bcd".
            int start = Math.max(f.getStart(), 1) - 1;
            if (start >= v.length())
                return "";
            int end = (f.getLength() > 0) ? Math.min(v.length(), start + f.getLength()) : v.length();
            return v.substring(start, end);
        }
        case "substring-after":
        {
            // A value that is not found gives "", not the whole text. An empty search value is
            // found at 0, so after returns the whole text and before returns "".
            int i = v.indexOf(nz(f.getValue()));
            return (i < 0) ? "" : v.substring(i + nz(f.getValue()).length());
        }
        case "substring-before":
        {
            int i = v.indexOf(nz(f.getValue()));
            return (i < 0) ? "" : v.substring(0, i);
        }
        case "normalize-space":
            return v.trim().replaceAll("\\s+", " ");
        case "format-number":
            // The default pattern is "#.##", so "3.14159" gives "3.14". DecimalFormat uses the
            // default locale's symbols, and the value is parsed as a BigDecimal.
            return new DecimalFormat(nz(f.getPattern()).isEmpty() ? "#.##" : f.getPattern()).format(number(v));
        case "upper-case":
            return v.toUpperCase();
        case "lower-case":
            return v.toLowerCase();
        case "string-length":
            // Counts code points, so a character outside the BMP counts once.
            return v.codePointCount(0, v.length());
        default:
            _ev.report(StatusItemImpl.CODE_UNSUPPORTED_FUNC, null, f.getPath());
            return null;
        }
    }

    protected Object mapValues(MapValuesNode f, ExprNode call, ExprNode uf)
    {
        String src = s(call, 0, uf);
        BaseNode mappings = call.getArgValue(1, uf);
        // Only children of the second argument whose function is General/ValueMapping count. Each
        // mapping's second argument lists the inputs and its first argument is the output. The
        // first match in child order wins, and the text comparison is exact and case-sensitive.
        for (int i = 0; mappings != null && i < mappings.getChildCount(); i++)
        {
            BaseNode m = mappings.getChildAt(i);
            if (!(m instanceof ExprNode) || ((ExprNode)m).getFunc() == null
                || !"General/ValueMapping".equals(((ExprNode)m).getFunc().getPath()))
                continue;
            for (Object in : list((ExprNode)m, 1, uf))
            {
                if (MapEvaluator.str(in) != null && MapEvaluator.str(in).equals(src))
                    return s((ExprNode)m, 0, uf);
            }
        }
        // With no match, a non-blank default is returned; otherwise the source comes back
        // unchanged.
        return blank(f.getDefaultValue()) ? src : f.getDefaultValue();
    }

    // ---- dates

    /** A date, date-time or time from ISO text. */
    static TemporalAccessor temporal(String v)
    {
        if (blank(v))
            return null;
        v = v.trim();
        // Position 10 is just after a yyyy-MM-dd date, so a 'T' or space there means date-time,
        // and the space is turned into 'T'. An offset form is tried first, keeping the local clock
        // time: "2024-05-01 10:30:00+02:00" gives 2024-05-01T10:30. If the plain local parse
        // fails, the exception is thrown.
        if (v.length() > 10 && v.charAt(10) == 'T' || v.length() > 10 && v.charAt(10) == ' ')
        {
            String t = v.replace(' ', 'T');
            try
            {
                return java.time.OffsetDateTime.parse(t).toLocalDateTime();
            }
            catch (DateTimeParseException ex)
            {
                return LocalDateTime.parse(t);
            }
        }
        // A colon anywhere past the first character means a time such as "10:30"; otherwise a date
        // is parsed.
        if (v.indexOf(':') > 0)
            return LocalTime.parse(v);
        return LocalDate.parse(v);
    }

    protected Object formatDate(String v, String pattern)
    {
        TemporalAccessor t = temporal(v);
        if (t == null)
            return null;
        DateTimeFormatter fmt = formatter(pattern);
        return (fmt == null) ? null : fmt.format(t);
    }

    protected Object parseDate(String v, String pattern)
    {
        if (blank(v))
            return null;
        DateTimeFormatter fmt = formatter(pattern);
        if (fmt == null)
            return null;
        TemporalAccessor t = fmt.parse(v.trim());
        // The result kind follows the fields the pattern gives: a date plus an hour gives an ISO
        // date-time, and a date alone gives an ISO date. Example: pattern "dd/MM/yyyy" reads
        // "01/05/2024" as "2024-05-01". Text that does not fit the pattern throws from parse.
        if (t.isSupported(ChronoField.HOUR_OF_DAY) && t.isSupported(ChronoField.EPOCH_DAY))
            return LocalDateTime.from(t).toString();
        if (t.isSupported(ChronoField.EPOCH_DAY))
            return LocalDate.from(t).toString();
        return LocalTime.from(t).toString();
    }

    protected DateTimeFormatter formatter(String pattern)
    {
        try
        {
            // A blank pattern means yyyy-MM-dd. English is used for month and day names. An
            // invalid pattern is reported and gives null, and the callers then return null.
            return DateTimeFormatter.ofPattern(blank(pattern) ? "yyyy-MM-dd" : pattern, Locale.ENGLISH);
        }
        catch (IllegalArgumentException ex)
        {
            _ev.report(StatusItemImpl.CODE_BAD_FORMAT, ex, pattern);
            return null;
        }
    }

    static ChronoField field(String name)
    {
        // Names are case-insensitive, in singular or plural form; any other name throws.
        switch (nz(name).trim().toLowerCase())
        {
        case "year":
        case "years":
            return ChronoField.YEAR;
        case "month":
        case "months":
            return ChronoField.MONTH_OF_YEAR;
        case "day":
        case "days":
            return ChronoField.DAY_OF_MONTH;
        case "hour":
        case "hours":
            return ChronoField.HOUR_OF_DAY;
        case "minute":
        case "minutes":
            return ChronoField.MINUTE_OF_HOUR;
        case "second":
        case "seconds":
            return ChronoField.SECOND_OF_MINUTE;
        case "dayofweek":
            return ChronoField.DAY_OF_WEEK;
        case "dayofyear":
            return ChronoField.DAY_OF_YEAR;
        default:
            throw new IllegalArgumentException("Unknown date-time field " + name);
        }
    }

    static ChronoUnit unit(String name)
    {
        // Uses the field's base unit: year gives YEARS and month gives MONTHS. day, dayofweek and
        // dayofyear give DAYS; hour, minute and second give HOURS, MINUTES and SECONDS.
        return field(name).getBaseUnit() instanceof ChronoUnit ? (ChronoUnit)field(name).getBaseUnit() : ChronoUnit.DAYS;
    }

    // ---- others

    static List<Object> range(int from, int to)
    {
        List<Object> l = new ArrayList<>();
        // Both ends are included, so 3 to 5 gives [3, 4, 5]; from greater than to gives an empty
        // list.
        for (int i = from; i <= to; i++)
            l.add(i);
        return l;
    }

    protected Object elemProp(Object v, String prop)
    {
        // name, path and line come from the first node only; count is the size of the whole list.
        List<Object> l = MapEvaluator.asList(v);
        if (l.isEmpty() || !(l.get(0) instanceof DataNode))
            return null;
        DataNode n = (DataNode)l.get(0);
        switch (nz(prop).toLowerCase())
        {
        case "name":
            return n._name;
        case "path":
            return (n._info != null) ? n._info.getPath() : n._name;
        case "line":
            return n._line;
        case "count":
            return l.size();
        default:
            return null;
        }
    }

    protected void validation(ValidateReportNode f)
    {
        validation(f.getSeverity(), f.getMessage());
    }

    protected void validation(ValidateGroupNode f)
    {
        validation(f.getSeverity(), f.getMessage());
    }

    protected void validation(CondValidateReportNode f)
    {
        validation(f.getSeverity(), f.getMessage());
    }

    protected void validation(int severity, String message)
    {
        // A severity of 0 or less becomes 4. The item is on side 2 and names the node on top of
        // the evaluator's current stack; with an empty stack, addNode skips the null.
        _ev.getContext().getExecutionStatusInternal()
            .addItem(severity > 0 ? severity : 4, StatusItemImpl.CODE_RULE, null, 2).addDescription(4, null, message)
            .addNode(_ev._current.isEmpty() ? null : _ev._current.peek());
    }

    /**
     * The file holds the last number as text, and a missing file starts at 0. Example: a file
     * holding "41" is rewritten to "42", and 42 is returned. The lock is this Functions instance.
     */
    protected synchronized Object nextSequence(String fileName)
    {
        try
        {
            Path p = Paths.get(fileName);
            long n = Files.exists(p) ? Long.parseLong(Files.readString(p).trim()) : 0;
            Files.writeString(p, Long.toString(n + 1));
            return n + 1;
        }
        catch (IOException ex)
        {
            throw new IllegalStateException("Sequence file " + fileName, ex);
        }
    }

    protected Object javaCall(JavaNode f, List<Object> args)
    {
        try
        {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            // The thread's context class loader is used when set; otherwise this class's own
            // loader is used.
            Class<?> cls = Class.forName(f.getClassName(), true, cl != null ? cl : getClass().getClassLoader());
            for (Method m : cls.getMethods())
            {
                // Takes the first public method, inherited ones included, with this name, the
                // argument count and only String or Object parameters. getMethods has no set
                // order, so when several methods fit, which one runs is not fixed. Every argument
                // is passed as text.
                if (m.getName().equals(f.getMethodName()) && m.getParameterCount() == args.size()
                    && Arrays.stream(m.getParameterTypes()).allMatch(t -> t == String.class || t == Object.class))
                {
                    Object[] a = new Object[args.size()];
                    for (int i = 0; i < a.length; i++)
                        a[i] = MapEvaluator.str(args.get(i));
                    // An instance method needs a public no-argument constructor, and a new
                    // instance is made on each call.
                    Object target = java.lang.reflect.Modifier.isStatic(m.getModifiers()) ? null
                        : cls.getConstructor().newInstance();
                    return m.invoke(target, a);
                }
            }
            throw new IllegalArgumentException("No method " + f.getMethodName() + " with " + args.size()
                + " String arguments in " + f.getClassName());
        }
        catch (ReflectiveOperationException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    protected Object readUrl(String url)
    {
        try (InputStream in = new URL(url).openStream())
        {
            // The whole content is read and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(url, ex);
        }
    }

    protected Object writeUrl(IoWriteUrlNode f, String v)
    {
        if (v == null)
            return null;
        try
        {
            URL url = new URL(f.getUrl());
            if ("file".equals(url.getProtocol()))
            {
                // A file URL is written through Files: it is created when missing, then appended
                // to or truncated.
                Files.writeString(Paths.get(url.toURI()), v, StandardOpenOption.CREATE,
                    f.isAppend() ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
            }
            else
            {
                java.net.URLConnection c = url.openConnection();
                c.setDoOutput(true);
                try (OutputStream os = c.getOutputStream())
                {
                    os.write(v.getBytes(StandardCharsets.UTF_8));
                }
                // Opening and closing the response stream makes the connection carry out the
                // request, as with http.
                c.getInputStream().close();
            }
            // The written value is returned as the call's result.
            return v;
        }
        catch (IOException | java.net.URISyntaxException ex)
        {
            throw new IllegalStateException(f.getUrl(), ex);
        }
    }

    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    /**
     * The column of the first row of table where the condition holds (each "?" of where takes the
     * key); with update, the column is then set to update[0] in those rows. Names must be plain
     * identifiers; values are always parameters.
     */
    protected Object dbLookup(String dbPath, String table, String column, String where, String key, String[] update)
    {
        // Example: "sales.orders" passes, while a name starting with a digit or containing a space
        // throws.
        if (!IDENTIFIER.matcher(nz(table)).matches() || !IDENTIFIER.matcher(nz(column)).matches())
            throw new IllegalArgumentException("Bad table or column name: " + table + "." + column);
        MapExecutionContextInternal ec = _ev.getContext();
        // A path starting with "/" is a workspace path; otherwise it is resolved under the current
        // project.
        com.valtano.base.BaseMainNode n = ec.getRuntime().findMainNodeFullPath(
            dbPath != null && dbPath.startsWith("/") ? dbPath
                : "/" + ec.getRuntime().getCurrentProject().getName() + "/" + nz(dbPath));
        if (!(n instanceof com.valtano.transform.db.DatabaseNode))
            throw new IllegalArgumentException("No database " + dbPath);
        String cond = blank(where) ? "" : " WHERE " + where;
        // Counts the "?" marks; each one gets the key. Example: "a = ? OR b = ?" has 2 parameters.
        int params = cond.length() - cond.replace("?", "").length();
        try (java.sql.Connection c = ((com.valtano.transform.db.DatabaseNode)n).connect(n.getProjectNode()))
        {
            Object value = null;
            try (java.sql.PreparedStatement ps = c.prepareStatement("SELECT " + column + " FROM " + table + cond))
            {
                for (int i = 1; i <= params; i++)
                    ps.setString(i, key);
                try (java.sql.ResultSet rs = ps.executeQuery())
                {
                    // Only the first row is read; with no rows the value stays null.
                    if (rs.next())
                        value = rs.getString(1);
                }
            }
            if (update != null)
            {
                // The new value takes parameter 1, so the condition's parameters shift by one. The
                // update runs after the select, so the returned value is the one from before the
                // update.
                try (java.sql.PreparedStatement ps = c.prepareStatement("UPDATE " + table + " SET " + column + " = ?" + cond))
                {
                    ps.setString(1, update[0]);
                    for (int i = 1; i <= params; i++)
                        ps.setString(i + 1, key);
                    ps.executeUpdate();
                }
            }
            return value;
        }
        catch (java.sql.SQLException ex)
        {
            throw new IllegalStateException(ex.getMessage(), ex);
        }
    }

    /** Runs another map on input; in a test run its output is also shown by the test context. */
    protected Object executeMap(String mapPath, String input)
    {
        MapExecutionContextInternal ec = _ev.getContext();
        // Found by findMap relative to the current project, under its Maps folder first.
        MapNode map = ec.getRuntime().findMap(ec.getRuntime().getCurrentProject(), mapPath);
        if (map == null)
            throw new IllegalArgumentException("No map " + mapPath);
        // The called map shares the execution properties but has its own status. Its items are
        // copied into the caller's status after the run.
        MapExecutionContextImpl sub = new MapExecutionContextImpl(ec.getRuntime());
        sub.setExecutionProperties(ec.getExecutionProperties());
        MapRuntimeImpl mr = new MapRuntimeImpl(ec.getRuntime(), map);
        sub.setMapRuntime(mr);
        if (input != null)
            sub.setSource(new StreamSource(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8))));
        RuntimeTestContext tc = ec.getTestContext();
        StreamResult sr = null;
        if (tc != null && ec.isShowOutput())
        {
            RuntimeTestContext ctc = tc.createCalledMapTestContext(sub);
            sr = ctc.executeSetupWriteToSingleStream(sub, mr, null);
            mr.run(sub);
            // The text is returned only when the test context's stream is a ByteArrayOutputStream;
            // otherwise the call yields null, though the results are still displayed.
            String out = (sr != null && sr.getOutputStream() instanceof ByteArrayOutputStream)
                ? ((ByteArrayOutputStream)sr.getOutputStream()).toString(StandardCharsets.UTF_8) : null;
            if (sr != null)
                ctc.displayCalledMapResults(sub, sr);
            copyItems(sub, ec);
            return out;
        }
        // Otherwise the output is collected in memory and decoded as UTF-8.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        sub.setResult(new StreamResult(bos));
        mr.run(sub);
        copyItems(sub, ec);
        return bos.toString(StandardCharsets.UTF_8);
    }

    private static void copyItems(MapExecutionContextInternal from, MapExecutionContextInternal to)
    {
        for (org.talend.transform.runtime.common.StatusItem si : from.getExecutionStatusInternal().getStatusItems())
            to.getExecutionStatusInternal().addItem(si, true);
    }

    protected String generate(String pattern)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : pattern.toCharArray())
        {
            // Each '9' becomes a random digit and each 'A' or 'a' a random letter of that case;
            // every other character is copied. Example: "AA-99" gives something like "QK-40".
            if (c == '9')
                sb.append((char)('0' + _random.nextInt(10)));
            else if (c == 'A')
                sb.append((char)('A' + _random.nextInt(26)));
            else if (c == 'a')
                sb.append((char)('a' + _random.nextInt(26)));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /** Replaces letters and digits with the mask character (digits only when digitsOnly). */
    static String mask(String v, String maskChar, boolean digitsOnly)
    {
        if (v == null)
            return null;
        // A blank mask text means 'X'. Example: "12 Main St" masked with "*" digits-only gives "**
        // Main St".
        char m = blank(maskChar) ? 'X' : maskChar.charAt(0);
        StringBuilder sb = new StringBuilder();
        for (char c : v.toCharArray())
            sb.append(digitsOnly ? (Character.isDigit(c) ? m : c) : (Character.isLetterOrDigit(c) ? m : c));
        return sb.toString();
    }
}
