package com.valtano.transform;

/**
 * A kind of map offered by the New Map wizard: its node class, name and description.
 */
public class MapType
{
    public Class<?> _class;
    public String   _name;
    public String   _description;

    public MapType(Class<?> cls, String name, String description)
    {
        _class = cls;
        _name = name;
        _description = description;
    }
}
