package com.valtano.transform;

import java.util.List;

import com.valtano.base.Cap;

/**
 * The capabilities of the standalone designer as the runtime reports them; the grants come from
 * TransformCapSet.
 */
public class TransformCap implements Cap
{
    public static final String DOC_PLUGIN_ID = "com.valtano.transform.doc7";

    protected final TransformCapSet _set;
    protected String                _initialProject;

    public TransformCap(TransformCapSet set)
    {
        _set = set;
    }

    public String getName()
    {
        return "Data Transformer Designer";
    }

    public String getCategoryId()
    {
        return "com.valtano.transform.newWizards";
    }

    public String getCategoryName()
    {
        return "Data Transformer";
    }

    public String getEdition()
    {
        return "Standalone";
    }

    public String getDocPluginId()
    {
        return DOC_PLUGIN_ID;
    }

    /** A short help id ("map_ref") as a context id of the help plug-in. */
    public String mangleHelpTopicId(String shortId)
    {
        return DOC_PLUGIN_ID + "." + shortId;
    }

    /** The project made current at start, or null for the last transform project. */
    public String getInitialProject()
    {
        return _initialProject;
    }

    public void setInitialProject(String project)
    {
        _initialProject = project;
    }

    public boolean hasCapability(int category, int bit)
    {
        return _set.hasCapability(category, bit);
    }

    public List<String> getToLoadDataPlugins()
    {
        return _set.getToLoadDataPlugins();
    }

    public List<MapType> getMapTypes()
    {
        return _set.getMapTypes();
    }
}
