package org.talend.transform.avro.flattener.map;

/** A map made by FlatteningMapBuilder: its file content and, once saved, its path under Maps. */
public class FlatteningMap
{
    protected final String _xml;
    protected String       _mapPath;

    public FlatteningMap(String xml)
    {
        _xml = xml;
    }

    public String toXmlAsString()
    {
        return _xml;
    }

    public String getMapPath()
    {
        return _mapPath;
    }

    public void setMapPath(String mapPath)
    {
        _mapPath = mapPath;
    }
}
