/*
 * Converts expressions between nodes and the text grammar above, in both directions. Parsing is
 * recursive descent over one text with a single cursor, _pos, which only moves forward: value()
 * reads one value, call() builds a call with an empty argument per library argument name, and
 * argValues() fills one argument with values separated by ';'. Exporting walks the tree the other
 * way, writing only the properties that differ from the library function's. exportNode and
 * parseNode form a pair: ExprNode.cloneNode copies a node by exporting it and parsing the result
 * again.
 */
package com.valtano.transform.expr;

import java.util.Map;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNode;
import com.valtano.transform.func.FuncLibrary;
import com.valtano.transform.func.FuncNode;

/**
 * The text form of expressions:
 * <pre>
 * value := "text"                       a General/Constant
 *        | {reference}                  a reference to an expression holder
 *        | $name                        a parameter of the enclosing user function
 *        | Category/Name[p="v",...](arg, arg, ...)   a call; the property list is optional
 * arg   := value; value; ...            (empty for no value)
 * </pre>
 */
public class ExprText
{
    /**
     * Null when parsing detached text; references then cannot be resolved and keep their raw text.
     */
    protected final ExprHolderNode _holder;
    protected final AppRuntime     _runtime;
    protected final String         _text;
    /**
     * Offset of the next unread character, used for error positions in ExprParseException.
     */
    protected int                  _pos;

    protected ExprText(ExprHolderNode holder, AppRuntime runtime, String text)
    {
        _holder = holder;
        _runtime = runtime;
        _text = text;
    }

    /** Parses text as the expression of a slot of holder. */
    public static ExprNode parse(ExprHolderNode holder, String text) throws ExprParseException
    {
        ExprText p = new ExprText(holder, holder.getRuntime(), text);
        ExprNode value = p.value();
        // Without this check, trailing text would be dropped silently. For example, in "a" x the
        // constant ends before offset 3, and end() reports Unexpected 'x' (at 4).
        p.end();
        return value;
    }

    /** Throws when anything but space follows what was parsed. */
    private void end() throws ExprParseException
    {
        skipSpace();
        if (_pos < _text.length())
            throw new ExprParseException("Unexpected '" + _text.charAt(_pos) + "'", _pos);
    }

    /** Parses text as a node of the same kind as like (an argument, or a value). */
    static ExprNode parseNode(ExprHolderNode holder, ExprNode like, String text) throws ExprParseException
    {
        // Non-argument nodes parse as a single value; with no holder they are parsed detached.
        if (like.getTypeNumber() != ExprNode.TYPE_ARG)
            return holder == null ? parseDetached(like, text) : parse(holder, text);
        ExprText p = new ExprText(holder, like.getRuntime(), text);
        // An argument node has no syntax of its own, so the parser builds one with the same name
        // and reads its ';'-separated values into it.
        ExprNode arg = p.newNode(ExprNode.TYPE_ARG);
        arg.setName(like.getName());
        p.argValues(arg);
        p.end();
        return arg;
    }

    static ExprNode parseDetached(ExprNode like, String text) throws ExprParseException
    {
        ExprText p = new ExprText(null, like.getRuntime(), text);
        ExprNode value = p.value();
        p.end();
        return value;
    }

    static String exportNode(ExprNode node)
    {
        StringBuilder sb = new StringBuilder();
        // Arguments are written as their values only, without a name, matching what parseNode
        // reads back.
        if (node.getTypeNumber() == ExprNode.TYPE_ARG)
            exportValues(node, null, sb);
        else
            export(node, null, sb);
        return sb.toString();
    }

    public static void export(ExprNode node, AvroLocationProvider provider, StringBuilder sb)
    {
        if (node instanceof ExprRefCommonNode) {
            // A provider may replace the stored reference text with its own location text; with no
            // provider, or a null location, the reference text is written.
            String loc = provider == null ? null : provider.getAvroLocation(node);
            sb.append('{').append(loc != null ? loc : ((ExprRefCommonNode)node).getRefText()).append('}');
            return;
        }
        if (node.getTypeNumber() == ExprNode.TYPE_PARAM) {
            sb.append('$').append(node.getName());
            return;
        }
        FuncNode f = node.getFunc();
        // A node with no function, such as an argument, is written as its values.
        if (f == null) {
            exportValues(node, provider, sb);
            return;
        }
        if ("General/Constant".equals(f.getPath())) {
            sb.append(quote(String.valueOf(f.getProperties().get("value"))));
            return;
        }
        sb.append(f.getPath());
        FuncNode proto = FuncLibrary.find(node.getRuntime(), f.getPath());
        Map<String, Object> defaults = proto == null ? null : proto.getProperties();
        // sep still holds "[" after the loop only when no property was written, so the brackets
        // are left out. For example, a call whose value for p is "y" while the library default is
        // "x" gives Cat/Name[p="y"](...); if every value equals its default, it gives
        // Cat/Name(...).
        String sep = "[";
        for (Map.Entry<String, Object> e : f.getProperties().entrySet()) {
            Object v = e.getValue();
            // Null values and values equal to the library default are skipped, so they are not
            // written.
            if (v != null && (defaults == null || !v.equals(defaults.get(e.getKey())))) {
                sb.append(sep).append(e.getKey()).append('=').append(quote(v.toString()));
                sep = ", ";
            }
        }
        if (!sep.equals("["))
            sb.append(']');
        sb.append('(');
        for (int i = 0; i < node.getChildCount(); i++) {
            if (i > 0)
                sb.append(", ");
            export((ExprNode)node.getChildAt(i), provider, sb);
        }
        sb.append(')');
    }

    static void exportValues(ExprNode arg, AvroLocationProvider provider, StringBuilder sb)
    {
        for (int i = 0; i < arg.getChildCount(); i++) {
            if (i > 0)
                sb.append("; ");
            export((ExprNode)arg.getChildAt(i), provider, sb);
        }
    }

    public static String quote(String s)
    {
        // Backslash is escaped before the quote, so the backslashes added for quotes are not
        // doubled. For example, a"b becomes "a\"b", and string() reads it back as a"b.
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    protected ExprNode newNode(int type)
    {
        return (ExprNode)_runtime.getType(type).createNode();
    }

    protected void skipSpace()
    {
        while (_pos < _text.length() && Character.isWhitespace(_text.charAt(_pos)))
            _pos++;
    }

    protected char peek()
    {
        skipSpace();
        // The character 0 stands for end of text; callers compare against it rather than checking
        // the length.
        return _pos < _text.length() ? _text.charAt(_pos) : 0;
    }

    protected void expect(char c) throws ExprParseException
    {
        // peek skips space, so space is allowed before any expected token, and the error position
        // is after that space.
        if (peek() != c)
            throw new ExprParseException("'" + c + "' expected", _pos);
        _pos++;
    }

    protected ExprNode value() throws ExprParseException
    {
        char c = peek();
        if (c == '"') {
            ExprNode call = call("General/Constant");
            call.getFunc().setProperty("value", string());
            return call;
        }
        if (c == '{') {
            // The reference runs to the first '}', so the reference text itself cannot contain
            // '}'.
            int end = _text.indexOf('}', _pos);
            if (end < 0)
                throw new ExprParseException("'}' expected", _text.length());
            String ref = _text.substring(_pos + 1, end).trim();
            _pos = end + 1;
            ExprHolderNode target = _holder == null ? null : _holder.findRefTarget(ref);
            // A resolved target gives its own reference type and canonical reference text. An
            // unresolved reference keeps the typed text and the holder's reference type, so it
            // survives and is counted by needsAttention.
            ExprRefCommonNode node = (ExprRefCommonNode)newNode(target != null ? target.getRefExprType()
                : _holder != null ? _holder.getRefExprType() : ExprNode.TYPE_REF);
            node.setRefText(target != null ? target.getRefText() : ref);
            return node;
        }
        if (c == '$') {
            _pos++;
            ExprNode param = newNode(ExprNode.TYPE_PARAM);
            param.setName(identifier());
            return param;
        }
        String path = identifier();
        expect('/');
        path += "/" + identifier();
        ExprNode call = call(path);
        // The property list is optional; each property is name="value", separated by ','.
        if (peek() == '[') {
            _pos++;
            while (peek() != ']') {
                String prop = identifier();
                expect('=');
                try {
                    call.getFunc().setProperty(prop, string());
                }
                catch (IllegalArgumentException e) {
                    // A value that setProperty rejects is reported as a parse error at the current
                    // position.
                    throw new ExprParseException(e.getMessage(), _pos);
                }
                if (peek() == ',')
                    _pos++;
                else if (peek() != ']')
                    throw new ExprParseException("',' or ']' expected", _pos);
            }
            _pos++;
        }
        expect('(');
        // The number of arguments is fixed by the library function, so the text must give exactly
        // that many comma-separated parts. For example, for a function with two arguments, F("a",
        // ) leaves the second argument empty, because argValues stops at ')'.
        int argCount = call.getChildCount();
        for (int i = 0; i < argCount; i++) {
            argValues((ExprNode)call.getChildAt(i));
            if (i < argCount - 1)
                expect(',');
        }
        expect(')');
        return call;
    }

    protected ExprNode call(String path) throws ExprParseException
    {
        // Unknown functions are rejected here, before any node is created.
        FuncNode f = FuncLibrary.find(_runtime, path);
        if (f == null)
            throw new ExprParseException("Unknown function " + path, _pos);
        ExprNode call = newNode(ExprNode.TYPE_CALL);
        // Properties set later in value() act on the FuncNode returned by copyFunc, not on the
        // library's FuncNode itself. This mirrors ExprNode.createCall.
        call.setFunc(f.copyFunc());
        for (String argName : f.getArgNames()) {
            ExprNode arg = newNode(ExprNode.TYPE_ARG);
            arg.setName(argName);
            call.addChild(-1, arg);
        }
        return call;
    }

    /** The values of one argument, up to the next ',' or ')' at this level. */
    protected void argValues(ExprNode arg) throws ExprParseException
    {
        char c = peek();
        // Nothing before the next ',' or ')', or the end of text, means an empty argument, with no
        // child.
        if (c == ',' || c == ')' || c == 0)
            return;
        while (true) {
            arg.addChild(-1, value());
            if (peek() != ';')
                break;
            _pos++;
        }
        // More than one value is only accepted for list arguments, as decided by
        // FuncNode.isListArg.
        if (arg.getChildCount() > 1 && !FuncNode.isListArg(arg.getName()))
            throw new ExprParseException("Argument " + arg.getName() + " takes one value", _pos);
    }

    protected String identifier() throws ExprParseException
    {
        skipSpace();
        int start = _pos;
        // Names consist only of letters, digits and '_'; '/' separates category from name in
        // value().
        while (_pos < _text.length() && (Character.isLetterOrDigit(_text.charAt(_pos)) || _text.charAt(_pos) == '_'))
            _pos++;
        if (start == _pos)
            throw new ExprParseException("Name expected", _pos);
        return _text.substring(start, _pos);
    }

    protected String string() throws ExprParseException
    {
        expect('"');
        StringBuilder sb = new StringBuilder();
        while (_pos < _text.length()) {
            char c = _text.charAt(_pos++);
            if (c == '"')
                return sb.toString();
            // A backslash takes the next character literally. A backslash at the very end is kept
            // as itself, and the loop then ends as an unterminated string.
            if (c == '\\' && _pos < _text.length())
                c = _text.charAt(_pos++);
            sb.append(c);
        }
        throw new ExprParseException("Unterminated string", _pos);
    }
}
