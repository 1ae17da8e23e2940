/*
 * Keeps one function library per AppRuntime in a weak map, and every access to that map in this
 * class is synchronized on it. addTypes registers the node types, fills a new library with
 * prototypes through addAll, add and xpath, and only then publishes it, so find and get return
 * null for a runtime until addTypes has run. find answers from the prototype map first and falls
 * back to user functions only for "User/" paths. User functions are not stored: getUserFuncs walks
 * the current project's repository folder on each call, and findUserFunc, getFunctions and
 * getCategories all go through it.
 */
package com.valtano.transform.func;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.NodeTypeManager;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.expr.ExprRefCommonNode;
import com.valtano.transform.func.functions.*;
import com.valtano.transform.func.functions.masking.*;

/**
 * The function library of a runtime: one prototype FuncNode per "Category/Name", and the node
 * types of functions, user functions and expressions. RuntimeEngineInternal.findFunc reads it.
 */
public class FuncLibrary
{
    /** The category of the user functions (type 211) of the current project: "User/name" in expressions. */
    public static final String USER_CATEGORY = "User";

    /**
     * A WeakHashMap drops a runtime's library once that runtime is otherwise unreachable; the map
     * is not thread-safe, hence the synchronized blocks in addTypes and get.
     */
    protected static final Map<AppRuntime, FuncLibrary> _libraries = new WeakHashMap<>();

    /**
     * Insertion order follows addAll, and getFunctions and getCategories expose it as library
     * order; re-adding a path replaces the prototype but keeps its first position.
     */
    protected final Map<String, FuncNode> _funcs = new LinkedHashMap<>();
    /**
     * The type 210 node that every prototype is initialised with; getFunctions also takes the
     * runtime from it.
     */
    protected final BaseTypeNode          _funcType;

    protected FuncLibrary(BaseTypeNode funcType)
    {
        _funcType = funcType;
    }

    /**
     * Registers the types 210 (function), 211 (user function), 230 and 232-234 (expressions) and
     * builds the library of runtime.
     */
    public static FuncLibrary addTypes(AppRuntime runtime, NodeTypeManager types)
    {
        // Kept as funcType because add passes it to each prototype it creates.
        BaseTypeNode funcType = new BaseTypeNode(runtime, 210, "Function", FuncNode.class);
        types.addType(funcType);
        BaseTypeNode userFunc = new BaseTypeNode(runtime, 211, "User Function", UserFuncNode.class);
        // getUserFuncs names the project folder after the repository type of type 211, so changing
        // this text moves where user functions are looked for.
        userFunc.setRepositoryType("Functions");
        userFunc.setEditorId("com.valtano.transform.userFuncEditor");
        userFunc.setCapCategory(13);
        userFunc.setSearchObject(true);
        types.addType(userFunc);
        types.addType(new BaseTypeNode(runtime, ExprNode.TYPE_CALL, "Expression", ExprNode.class));
        types.addType(new BaseTypeNode(runtime, ExprNode.TYPE_REF, "Reference", ExprRefCommonNode.class));
        types.addType(new BaseTypeNode(runtime, ExprNode.TYPE_ARG, "Argument", ExprNode.class));
        types.addType(new BaseTypeNode(runtime, ExprNode.TYPE_PARAM, "Parameter", ExprNode.class));
        // The library is filled before the synchronized put, so a reader going through get does
        // not see it half built; a second addTypes for the same runtime replaces the earlier
        // library.
        FuncLibrary lib = new FuncLibrary(funcType);
        lib.addAll();
        synchronized (_libraries) {
            _libraries.put(runtime, lib);
        }
        return lib;
    }

    /** The library function "Category/Name" of runtime (or the user function "User/name"), or null. */
    public static FuncNode find(AppRuntime runtime, String path)
    {
        FuncLibrary lib = get(runtime);
        // Returns early when there is no library, when path is a prototype (e.g. "String/Left"),
        // or when it is not a "User/" path (an unknown "Number/Foo" gives null); only an unknown
        // "User/..." path goes on to the user function scan.
        if (lib == null || lib._funcs.containsKey(path) || !path.startsWith(USER_CATEGORY + "/"))
            return lib == null ? null : lib._funcs.get(path);
        // Strips the five characters of "User/", e.g. "User/total" gives "total"; getFunc also
        // refreshes the node's name, description and argument names from the user function.
        UserFuncNode u = findUserFunc(runtime, path.substring(USER_CATEGORY.length() + 1));
        return u == null ? null : u.getFunc();
    }

    /** The user function name of the runtime's current project, or null. */
    public static UserFuncNode findUserFunc(AppRuntime runtime, String name)
    {
        // Linear scan with case-sensitive equals; the first match wins, and each call rescans the
        // folder.
        for (UserFuncNode u : getUserFuncs(runtime)) {
            if (u.getName().equals(name))
                return u;
        }
        return null;
    }

    /** The user functions in the repository folder (Functions) of the runtime's current project. */
    public static List<UserFuncNode> getUserFuncs(AppRuntime runtime)
    {
        List<UserFuncNode> funcs = new ArrayList<>();
        IProject project = runtime.getCurrentProject();
        // No current project, or no such folder, yields an empty list rather than an error.
        IFolder folder = project == null ? null : project.getFolder(runtime.getType(211).getRepositoryType());
        if (folder == null || !folder.exists())
            return funcs;
        try {
            // The visitor returns true, so the walk continues into subfolders; resources that are
            // not files with BaseTypeNode.EXTENSION give null and are skipped, as are loaded nodes
            // that are not user functions.
            folder.accept(r -> {
                BaseMainNode n = r instanceof IFile && BaseTypeNode.EXTENSION.equals(r.getFileExtension())
                    ? runtime.findMainNode((IFile)r) : null;
                if (n instanceof UserFuncNode)
                    funcs.add((UserFuncNode)n);
                return true;
            });
        }
        catch (CoreException e) {
            // Rethrown unchecked, so find, getFunctions and getCategories fail with
            // IllegalStateException when the folder cannot be walked.
            throw new IllegalStateException(e);
        }
        return funcs;
    }

    /**
     * Null for a runtime addTypes has not been called for.
     */
    public static FuncLibrary get(AppRuntime runtime)
    {
        synchronized (_libraries) {
            return _libraries.get(runtime);
        }
    }

    /** The library functions, then the user functions of the current project. */
    public Collection<FuncNode> getFunctions()
    {
        // A fresh list, so callers cannot change _funcs through it; user functions follow the
        // prototypes.
        List<FuncNode> funcs = new ArrayList<>(_funcs.values());
        for (UserFuncNode u : getUserFuncs(_funcType.getRuntime()))
            funcs.add(u.getFunc());
        return funcs;
    }

    /** The categories in library order. */
    public List<String> getCategories()
    {
        // Categories in order of first appearance, e.g. "General", "String", "Number", …
        // "Masking", then "User" when the project has any user function.
        List<String> cats = new ArrayList<>();
        for (FuncNode f : getFunctions()) {
            if (!cats.contains(f.getCategory()))
                cats.add(f.getCategory());
        }
        return cats;
    }

    protected FuncNode add(Class<? extends FuncNode> cls, String path)
    {
        // Splits at the first slash: "String/Left" gives category "String" and name "Left"; a path
        // without a slash makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int slash = path.indexOf('/');
        FuncNode f = FuncNode.create(_funcType, cls, path.substring(0, slash), path.substring(slash + 1));
        // A later add with the same path overwrites the earlier prototype.
        _funcs.put(path, f);
        return f;
    }

    /**
     * The cast holds because add instantiated XPathNode.class; the name given is the XPath
     * function the node stands for, e.g. "String/Length" with "string-length".
     */
    protected void xpath(String path, String xpathName)
    {
        ((XPathNode)add(XPathNode.class, path)).setFunctionName(xpathName);
    }

    /**
     * The order of these calls is the library order shown to users, and it groups each category's
     * functions together.
     */
    protected void addAll()
    {
        add(ConstNode.class, "General/Constant");
        add(ConstIfBlankNode.class, "General/ConstantIfBlank");
        add(ChoiceValueNode.class, "General/ChoiceValue");
        add(MapValuesNode.class, "General/MapValues");
        add(ValueMappingNode.class, "General/ValueMapping");
        add(ConcatNode.class, "String/Concat");
        xpath("String/Left", "left");
        xpath("String/Right", "right");
        xpath("String/Substring", "substring");
        xpath("String/SubstringAfter", "substring-after");
        xpath("String/SubstringBefore", "substring-before");
        xpath("String/NormalizeSpace", "normalize-space");
        xpath("String/FormatNumber", "format-number");
        xpath("String/UpperCase", "upper-case");
        xpath("String/LowerCase", "lower-case");
        xpath("String/Length", "string-length");
        add(TranslateNode.class, "String/Translate");
        add(ContainsNode.class, "String/Contains");
        add(ReplaceNode.class, "String/Replace");
        add(MatchesNode.class, "String/Matches");
        add(RightAlignNode.class, "String/RightAlign");
        add(StringInListNode.class, "String/StringInList");
        add(AbsNode.class, "Number/Abs");
        add(RoundNode.class, "Number/Round");
        add(ParseDateTimeNode.class, "DateTime/Parse");
        add(FormatDateTimeNode.class, "DateTime/Format");
        add(ExtractFromDateTimeNode.class, "DateTime/Extract");
        add(AddToDateTimeNode.class, "DateTime/Add");
        add(AgConcatNode.class, "Aggregate/Concat");
        add(GetVariableNode.class, "Variables/Get");
        add(SetVariableNode.class, "Variables/Set");
        add(GetContextVariableNode.class, "Variables/GetContext");
        add(GetPropNode.class, "Properties/Get");
        add(PropNode.class, "Properties/MapProperty");
        add(GetElemPropNode.class, "Properties/GetElementProperty");
        add(SetElemPropNode.class, "Properties/SetElementProperty");
        add(GetSequenceFromLocalFileNode.class, "Properties/GetSequenceFromLocalFile");
        add(IterFixedNode.class, "Iteration/Fixed");
        add(IterSeqNode.class, "Iteration/Sequence");
        add(IterFilterSingleIndexNode.class, "Iteration/FilterSingleIndex");
        add(IterIndexNode.class, "Iteration/Index");
        add(ValidateReportNode.class, "Validation/Report");
        add(ValidateGroupNode.class, "Validation/Group");
        add(CondValidateReportNode.class, "Validation/ConditionalReport");
        add(JavaNode.class, "Java/Call");
        add(IoReadMapInputNode.class, "IO/ReadMapInput");
        add(IoWriteMapOutputNode.class, "IO/WriteMapOutput");
        add(IoReadUrlNode.class, "IO/ReadUrl");
        add(IoReadMessageNode.class, "IO/ReadMessage");
        add(IoReadNestedNode.class, "IO/ReadNested");
        add(IoWriteUrlNode.class, "IO/WriteUrl");
        add(IoWriteMessageNode.class, "IO/WriteMessage");
        add(BinaryConversionNode.class, "Binary/Conversion");
        add(ExecuteMapNode.class, "Map/Execute");
        add(DatabaseLookupNode.class, "Database/Lookup");
        add(DatabaseLookupAndUpdateNode.class, "Database/LookupAndUpdate");
        add(DatabaseColumnNode.class, "Database/Column");
        add(DatabaseFunctionNode.class, "Database/Function");
        add(DatabaseJoinNode.class, "Database/Join");
        add(DatabaseSelectNode.class, "Database/Select");
        add(GenerateNode.class, "Masking/Generate");
        add(MaskAddressNode.class, "Masking/MaskAddress");
        add(MaskEmailNode.class, "Masking/MaskEmail");
        add(ReplaceAllNode.class, "Masking/ReplaceAll");
        add(RemoveFirstCharsNode.class, "Masking/RemoveFirstChars");
    }
}
