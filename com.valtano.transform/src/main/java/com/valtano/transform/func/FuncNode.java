package com.valtano.transform.func;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;

/**
 * A library function (type 210), addressed by "Category/Name". The library holds one prototype per
 * function; each call in an expression holds its own copy, which carries the call's properties
 * (the bean properties of the subclass). The arguments are the argument nodes of the calling
 * ExprNode, one per name in getArgNames().
 */
public class FuncNode extends BaseNodeImpl
{
    protected String    _category;
    /** Argument names; a name ending in "..." takes a list of values. */
    protected String[]  _argNames = new String[0];
    protected Class<?>  _formClass;
    protected Object    _form;

    public String getCategory()
    {
        return _category;
    }

    public void setCategory(String category)
    {
        _category = category;
    }

    /** "Category/Name", the key of the function in the library and in expression text. */
    public String getPath()
    {
        return _category + "/" + getName();
    }

    public String[] getArgNames()
    {
        return _argNames;
    }

    protected void setArgNames(String... names)
    {
        _argNames = names;
    }

    public static boolean isListArg(String argName)
    {
        return argName.endsWith("...");
    }

    /** Uses formClass for this function instead of the form registered for its class. */
    public void setFormClass(Class<?> formClass)
    {
        _formClass = formClass;
        _form = null;
    }

    /** The property form of this function (one instance per function node), or null. */
    public Object getForm()
    {
        if (_form == null) {
            Class<?> cls = _formClass;
            if (cls == null && getEditor() != null)
                cls = getEditor().getFormClassForClass(getClass());
            if (cls == null)
                return null;
            try {
                _form = cls.getConstructor().newInstance();
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + cls.getName(), e);
            }
        }
        return _form;
    }

    /** The help topic of the function, e.g. "func_mapvalues". */
    public String getHelpId()
    {
        return "func_" + getName().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    /** True when the expression form shows the function's advanced properties. */
    public boolean showHandleProperty()
    {
        return !getProperties().isEmpty();
    }

    /**
     * The call properties of this function: the bean properties its subclass declares (name,
     * description and category excluded), in declaration order of the getters.
     */
    public Map<String, Object> getProperties()
    {
        Map<String, Object> props = new LinkedHashMap<>();
        for (PropertyDescriptor pd : propertyDescriptors(getClass())) {
            try {
                props.put(pd.getName(), pd.getReadMethod().invoke(this));
            }
            catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return props;
    }

    /** Sets a call property from its text form. */
    public void setProperty(String name, String text)
    {
        for (PropertyDescriptor pd : propertyDescriptors(getClass())) {
            if (pd.getName().equals(name)) {
                Class<?> t = pd.getPropertyType();
                Object v = text;
                if (t == int.class || t == Integer.class)
                    v = Integer.valueOf(text.trim());
                else if (t == boolean.class || t == Boolean.class)
                    v = Boolean.valueOf(text.trim());
                try {
                    pd.getWriteMethod().invoke(this, v);
                }
                catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Bad value for " + name + ": " + text, e);
                }
                return;
            }
        }
        throw new IllegalArgumentException(getPath() + " has no property " + name);
    }

    static List<PropertyDescriptor> propertyDescriptors(Class<?> cls)
    {
        List<PropertyDescriptor> list = new ArrayList<>();
        if (cls == FuncNode.class) // a user function's call has no properties
            return list;
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(cls, FuncNode.class).getPropertyDescriptors()) {
                Class<?> t = pd.getPropertyType();
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null
                    && (t == String.class || t == int.class || t == boolean.class))
                    list.add(pd);
            }
        }
        catch (java.beans.IntrospectionException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** A copy of this function (class, name, category, arguments and properties) for one call. */
    public FuncNode copyFunc()
    {
        try {
            FuncNode f = getClass().getConstructor().newInstance();
            f.init(getBaseTypeNode());
            f.setName(getName());
            f.setDescription(getDescription());
            f._category = _category;
            f._argNames = _argNames;
            f._formClass = _formClass;
            for (Map.Entry<String, Object> e : getProperties().entrySet()) {
                if (e.getValue() != null)
                    f.setProperty(e.getKey(), e.getValue().toString());
            }
            return f;
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the library prototype of a function of class cls. */
    public static FuncNode create(BaseTypeNode type, Class<? extends FuncNode> cls, String category, String name)
    {
        try {
            FuncNode f = cls.getConstructor().newInstance();
            f.init(type);
            f.setCategory(category);
            f.setName(name);
            return f;
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toString()
    {
        return getName();
    }
}
