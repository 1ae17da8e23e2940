package com.valtano.transform.importing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IMessageProvider;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.EditorApi;

/**
 * The description of one kind of import (registered under its short name by
 * ImporterTypeFactory): the pages the wizard shows for it and how its Importer is made.
 */
public class ImporterType
{
    /** Makes the importer of a type. */
    public interface Creator
    {
        Importer create(ImporterType type, EditorApi editorApi);
    }

    protected final String   _shortName;
    protected final String   _name;
    protected final Creator  _creator;
    protected String         _description;
    protected int            _order;
    protected boolean        _askFile                   = true;
    protected boolean        _allowFileDir;
    protected Object         _workspaceNode;
    protected String         _workspaceNodeLabel;
    protected Class          _workSpaceNodeSourcePageClass;
    protected List<Class>    _importerPropsPageClassList;
    protected BaseTypeNode   _importerPropsNodeType;
    protected int            _selectPathType            = 2;
    protected int            _nodeSelectType;
    protected String         _selectPathTitle;
    protected String         _selectPathMessage;
    protected String         _importRepositoryType;
    protected BaseTypeNode   _repType;

    public ImporterType(String shortName, String name, int order, Creator creator)
    {
        _shortName = shortName;
        _name = name;
        _order = order;
        _creator = creator;
    }

    /** A new importer of this type; setup, when given, is applied to it. */
    public Importer createImporter(EditorApi editorApi, Importer.ImporterSetup setup)
    {
        Importer importer = _creator.create(this, editorApi);
        if (setup != null)
            setup.setup(importer);
        return importer;
    }

    public String getShortName()
    {
        return _shortName;
    }

    public String getName()
    {
        return _name;
    }

    public String toString()
    {
        return _name;
    }

    /** Negative: not offered in the wizards. */
    public int getOrder()
    {
        return _order;
    }

    public String getDescription()
    {
        return _description;
    }

    public int getDescriptionType()
    {
        return IMessageProvider.INFORMATION;
    }

    public ImporterType setDescription(String description)
    {
        _description = description;
        return this;
    }

    public boolean isAskFile()
    {
        return _askFile;
    }

    public ImporterType setAskFile(boolean askFile)
    {
        _askFile = askFile;
        return this;
    }

    public boolean isAllowFileDir()
    {
        return _allowFileDir;
    }

    public ImporterType setAllowFileDir(boolean allowFileDir)
    {
        _allowFileDir = allowFileDir;
        return this;
    }

    /** What the workspace-node source page lets the user pick (null: no such page). */
    public Object getWorkspaceNode()
    {
        return _workspaceNode;
    }

    public String getWorkspaceNodeLabel()
    {
        return _workspaceNodeLabel;
    }

    public ImporterType setWorkspaceNode(Object workspaceNode, String label)
    {
        _workspaceNode = workspaceNode;
        _workspaceNodeLabel = label;
        return this;
    }

    public Class getWorkSpaceNodeSourcePageClass()
    {
        return _workSpaceNodeSourcePageClass;
    }

    public void setWorkSpaceNodeSourcePageClass(Class pageClass)
    {
        _workSpaceNodeSourcePageClass = pageClass;
    }

    /** The pages of the importer's options, in order; null when none. */
    public List<Class> getImporterPropsPageClassList()
    {
        return _importerPropsPageClassList;
    }

    public void addImporterPropsPageClass(Class pageClass)
    {
        if (_importerPropsPageClassList == null)
            _importerPropsPageClassList = new ArrayList<>();
        if (!_importerPropsPageClassList.contains(pageClass))
            _importerPropsPageClassList.add(pageClass);
    }

    public BaseTypeNode getImporterPropsNodeType()
    {
        return _importerPropsNodeType;
    }

    public void setImporterPropsNodeType(BaseTypeNode type)
    {
        _importerPropsNodeType = type;
    }

    public String getImporterPropsTitle()
    {
        return _name;
    }

    public boolean isImportPropsAfterNodeSelection()
    {
        return false; // the options are asked before the target
    }

    /** 1: a node is named, 2 and 3: a folder is picked, other: no node page. */
    public int getSelectPathType()
    {
        return _selectPathType;
    }

    public int getNodeSelectType()
    {
        return _nodeSelectType;
    }

    /** pathType as getSelectPathType; nodeSelectType is the node type the node page offers. */
    public ImporterType setSelectPath(int pathType, int nodeSelectType, String repositoryType)
    {
        _selectPathType = pathType;
        _nodeSelectType = nodeSelectType;
        _importRepositoryType = repositoryType;
        return this;
    }

    public String getSelectPathTitle()
    {
        return _selectPathTitle;
    }

    public String getSelectPathMessage()
    {
        return _selectPathMessage;
    }

    public String getSelectPathDescription()
    {
        return null;
    }

    public ImporterType setSelectPathTexts(String title, String message)
    {
        _selectPathTitle = title;
        _selectPathMessage = message;
        return this;
    }

    /** The repository folder ("Structures", ...) the node page shows. */
    public String getImportRepositoryType()
    {
        return _importRepositoryType;
    }

    public int getMinimumPathLength()
    {
        return 2; // a repository folder of a project
    }

    public boolean isAskRepProperties()
    {
        return _repType != null;
    }

    /** The representation whose properties the wizard asks for (null: none asked). */
    public BaseTypeNode getRepType()
    {
        return _repType;
    }

    public ImporterType setRepType(BaseTypeNode repType)
    {
        _repType = repType;
        return this;
    }

    public boolean isNeedsProgressMonitor()
    {
        return true;
    }

    /** True when the importer shows its problems itself (the wizard then does not). */
    public boolean isImporterShowsErrors()
    {
        return false;
    }

}
