package com.valtano.base;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IPath;

import com.valtano.base.editor.EditorIdProvider;
import com.valtano.base.editor.EditorIdProviderExtensionManager;

/**
 * The type of a kind of node: its number, name, node class and, for main nodes, the repository
 * folder its files live in. The GUI attaches a form, a GUI handler and a new-wizard to it.
 */
public class BaseTypeNode
{
    /** Extension of main node files. */
    public static final String       EXTENSION         = "xml";

    protected static MainNodeListener _mainNodeListener = new MainNodeListener();

    protected AppRuntime              _runtime;
    protected int                     _typeNumber;
    protected String                  _name;
    protected String                  _description;
    protected Class<?>                _nodeClass;
    protected String                  _repositoryType;
    protected String                  _editorId;
    protected boolean                 _alwaysHasChildren;
    protected boolean                 _allowProperties  = true;
    protected boolean                 _searchObject;
    protected int                     _capCategory;
    protected Class<?>                _formClass;
    protected Class<?>                _guiHandlerClass;
    protected Object                  _guiHandler;
    protected Class<?>                _newWizardExecutor;
    protected boolean                 _onToolbar;

    public BaseTypeNode(AppRuntime runtime, int typeNumber, String name, Class<?> nodeClass)
    {
        _runtime = runtime;
        _typeNumber = typeNumber;
        _name = name;
        _nodeClass = nodeClass;
    }

    public static MainNodeListener getMainNodeListener()
    {
        return _mainNodeListener;
    }

    /** "Orders.xml" gives "Orders". */
    public static String removeExtensionStatic(String name)
    {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getNameSansExtension(IFile file)
    {
        return removeExtensionStatic(file.getName());
    }

    /** True for a file name that may hold a main node (an XML file). */
    public static boolean possibleReposObject(String name)
    {
        return name != null && name.toLowerCase().endsWith("." + EXTENSION) && !svnResource(name);
    }

    /** True for the administrative files of version-control systems. */
    public static boolean svnResource(String name)
    {
        return name.equals(".svn") || name.equals("_svn") || name.equals(".git") || name.endsWith(".svn-base");
    }

    public AppRuntime getRuntime()
    {
        return _runtime;
    }

    public AppEditor getEditor()
    {
        return _runtime.getEditor();
    }

    public int getTypeNumber()
    {
        return _typeNumber;
    }

    public String getName()
    {
        return _name;
    }

    public String getDescription()
    {
        return _description != null ? _description : _name;
    }

    public void setDescription(String description)
    {
        _description = description;
    }

    public Class<?> getNodeClass()
    {
        return _nodeClass;
    }

    public boolean isMainNode()
    {
        return BaseMainNode.class.isAssignableFrom(_nodeClass);
    }

    /** The top folder of a project holding files of this type, e.g. "Structures"; null for non-main types. */
    public String getRepositoryType()
    {
        return _repositoryType;
    }

    public void setRepositoryType(String repositoryType)
    {
        _repositoryType = repositoryType;
    }

    public String getEditorId()
    {
        return _editorId;
    }

    public void setEditorId(String editorId)
    {
        _editorId = editorId;
    }

    /** The Eclipse editor for node: an editor-id provider may claim its file first. */
    public String getEditorId(BaseNode node)
    {
        IFile file = node == null ? null : node.getResource();
        if (file != null) {
            for (EditorIdProvider p : EditorIdProviderExtensionManager.getInstance().getEditorIdProviders()) {
                String id = p.getEditorId(file);
                if (id != null)
                    return id;
            }
        }
        return _editorId;
    }

    public boolean isAlwaysHasChildren()
    {
        return _alwaysHasChildren;
    }

    public void setAlwaysHasChildren(boolean alwaysHasChildren)
    {
        _alwaysHasChildren = alwaysHasChildren;
    }

    public boolean isAllowProperties()
    {
        return _allowProperties;
    }

    public void setAllowProperties(boolean allowProperties)
    {
        _allowProperties = allowProperties;
    }

    public boolean isSearchObject()
    {
        return _searchObject;
    }

    public void setSearchObject(boolean searchObject)
    {
        _searchObject = searchObject;
    }

    public int getCapCategory()
    {
        return _capCategory;
    }

    public void setCapCategory(int capCategory)
    {
        _capCategory = capCategory;
    }

    /** True when the product grants bit in this type's capability category. */
    public boolean hasCapability(int bit)
    {
        return _runtime.hasCapability(_capCategory, bit);
    }

    public BaseTypeNode findType(int typeNumber)
    {
        return _runtime.getType(typeNumber);
    }

    public void setFormClass(Class<?> formClass)
    {
        _formClass = formClass;
    }

    /** A new property form of this type (each editor shows and disposes its own); null when none is set. */
    public Object getForm()
    {
        return _formClass != null ? newInstance(_formClass, null) : null;
    }

    public void setGuiHandlerClass(Class<?> guiHandlerClass)
    {
        _guiHandlerClass = guiHandlerClass;
        _guiHandler = null;
    }

    /** The GUI handler (made with this type as argument on first use); null when none is set. */
    public Object getGuiHandler()
    {
        if (_guiHandler == null && _guiHandlerClass != null)
            _guiHandler = newInstance(_guiHandlerClass, this);
        return _guiHandler;
    }

    public void setNewWizardExecutor(Class<?> wizardClass)
    {
        _newWizardExecutor = wizardClass;
    }

    public Class<?> getNewWizardExecutor()
    {
        return _newWizardExecutor;
    }

    public void setOnToolbar(boolean onToolbar)
    {
        _onToolbar = onToolbar;
    }

    public boolean isOnToolbar()
    {
        return _onToolbar;
    }

    protected static Object newInstance(Class<?> cls, BaseTypeNode arg)
    {
        try {
            if (arg == null)
                return cls.getConstructor().newInstance();
            return cls.getConstructor(BaseTypeNode.class).newInstance(arg);
        }
        catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + cls.getName(), e);
        }
    }

    /** A new node of this type's node class. */
    public BaseNode createNode()
    {
        return createNode(_nodeClass);
    }

    public BaseNode createBaseNode()
    {
        return createNode();
    }

    protected BaseNode createNode(Class<?> nodeClass)
    {
        BaseNodeImpl node = (BaseNodeImpl)newInstance(nodeClass, null);
        node.init(this);
        return node;
    }

    /**
     * An action that, when done, creates a main node named name (the extension is added) in
     * folder (a workspace path) and registers it with the runtime; undo forgets it and deletes its
     * file, redo writes it again. nodeClass null means this type's node class.
     */
    public TreeAction createMainNodeAction(IPath folder, Class<?> nodeClass, String name, String title)
    {
        if (name == null || name.trim().isEmpty() || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
            throw new PasteException("Invalid name: " + name);
        if (folder == null || folder.segmentCount() < 1)
            throw new PasteException("No folder given for " + name);
        String fileName = name.toLowerCase().endsWith("." + EXTENSION) ? name : name + "." + EXTENSION;
        IFile file = _runtime.getWorkspaceRoot().getFile(folder.append(fileName));
        if (file.exists() || _runtime.isCached(file))
            throw new PasteException(file.getFullPath() + " already exists");

        BaseMainNode node = (BaseMainNode)createNode(nodeClass != null ? nodeClass : _nodeClass);
        node.setName(removeExtensionStatic(fileName));
        node.setResource(file);
        TreeAction action = new TreeAction(title, node) {
            protected void redone()
            {
                node.doSave(0); // undo deleted the file: it gets the content the node holds
            }

            protected void doIt()
            {
                _runtime.addMainNode(node);
            }

            protected void undoIt()
            {
                _runtime.forgetMainNode(node, 0);
                try {
                    if (file.exists())
                        file.delete(true, null);
                }
                catch (org.eclipse.core.runtime.CoreException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        action._newNode = node;
        return action;
    }

    /** Ends the creation of a main node: created-node-path listeners learn its path, then the editor. */
    public void finishCreateNode(BaseNode node)
    {
        _mainNodeListener.mainNodeCreated(node.getFullIdentifyingPath());
        if (getEditor() != null)
            getEditor().finishCreateNode(node);
    }

    /**
     * Creates a node of this type named name under parent at index (-1: at the end), as a done
     * action; select shows it selected in tree.
     */
    public TreeAction createChildNode(IBaseTree tree, BaseNode parent, int index, String name, int options,
                                      boolean select)
    {
        BaseNodeImpl child = (BaseNodeImpl)createNode();
        child.setName(name);
        initChildNode(child, options);
        TreeAction action = TreeAction.insertAction((BaseNodeImpl)parent, child, index);
        if (select && tree != null)
            action.setSelectAfter(tree);
        action.perform(false);
        return action;
    }

    /** A new last child of parent, selected in tree, as one undoable edit. */
    public TreeAction createChildNode(IBaseTree tree, BaseNode parent, String name, int options)
    {
        TreeAction action = createChildNode(tree, parent, -1, name, options, true);
        action.doAction();
        return action;
    }

    /** Sets up a node made by createChildNode; options come from the caller, types give them meaning. */
    protected void initChildNode(BaseNode child, int options)
    {
        // hook: the base type needs nothing more
    }

    public String toString()
    {
        return _name + " (" + _typeNumber + ")";
    }
}
