package com.valtano.transform.func;

import com.valtano.gui.AbstractForm;
import com.valtano.gui.Form;

/**
 * The property form of a function: one titled field per call property, given to the constructor
 * as pairs of property name and field kind (1 text, 4 multi-line text, 5 number, 6 check box).
 */
public abstract class FuncNodeForm extends AbstractForm implements Form
{
    protected final Object[] _fields;

    protected FuncNodeForm(Object... fields)
    {
        _fields = fields;
    }

    public void setupPanel()
    {
        for (int i = 0; i < _fields.length; i += 2) {
            String prop = (String)_fields[i];
            addTitle(label(prop));
            addFieldw(getFieldComp(prop, (Integer)_fields[i + 1]), 10);
        }
    }

    /** "variableName" gives "Variable name:". */
    protected static String label(String prop)
    {
        String words = prop.replaceAll("([A-Z])", " $1").toLowerCase();
        return Character.toUpperCase(words.charAt(0)) + words.substring(1) + ":";
    }
}
