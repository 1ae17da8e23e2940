/*
 * Factory methods that build the choosers for node-valued properties. MainNodeEditor filters the
 * workspace tree down to files of one resource type number, optionally only those in the project
 * of the form's node. It stores the main node the runtime finds for the chosen file. Each
 * TargetNodeEditor subclass derives the root of its tree from the target object the form supplies,
 * and a validator can refuse a choice. The folder choosers are plain ResourceEditors.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppEditor;
import com.valtano.base.AppEditorHelper;
import com.valtano.base.AppRuntime;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseNodeEditor;
import com.valtano.gui.Form;
import com.valtano.gui.ResourceEditor;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.map.MapRefNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.struct.StructNodeImpl;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;

/**
 * The choosers of node properties that forms bind with getFieldEditor: main nodes (structures,
 * maps, databases) chosen by their file, folders, a structure's representations and elements,
 * the anchors of a map reference.
 */
public class NodeEditors
{
    /** Chooses a main node of one type by its file; the value is the node */
    protected static class MainNodeEditor extends ResourceEditor
    {
        /**
         * Used both to type files in the filter and to find the node for the chosen file.
         */
        protected AppRuntime _runtime;
        /**
         * The type number a file's resource type must have for the file to be shown.
         */
        protected int        _type;
        /** Only the files of the project of the form's node */
        protected boolean    _sameProject;

        MainNodeEditor(AppEditor editor, Composite parent, String title, int type, boolean sameProject)
        {
            super(parent, title);
            _runtime = editor.getRuntime();
            _type = type;
            _sameProject = sameProject;
            // Only the same-project filter needs the form's node, so only then does the chooser
            // ask for a target object.
            _needsTargetObject = sameProject;
            addFilter(new ViewerFilter() {
                @Override
                public boolean select(Viewer viewer, Object parentElement, Object element)
                {
                    // Resources of another project are dropped before the folder rule below, so a
                    // same-project chooser hides the folders of other projects too. The check is
                    // skipped while the target object is not a node.
                    if (_sameProject && _targetObject instanceof BaseNode && element instanceof IResource
                        && !((IResource)element).getProject().equals(((BaseNode)_targetObject).getProjectNode())) {
                        return false;
                    }
                    // Containers pass so that the files inside them can be reached, even when no
                    // matching file lies below one.
                    if (element instanceof IContainer) {
                        return true;
                    }
                    // A file with no known resource type gets null and is hidden, and so is a
                    // resource that is neither a file nor a container.
                    BaseTypeNode type = (element instanceof IFile) ? _runtime.getResourceType((IFile)element) : null;
                    return type != null && type.getTypeNumber() == _type;
                }
            });
        }

        @Override
        protected Object resourceToValue(IResource resource)
        {
            // The stored value is the main node the runtime finds for the file, not the file
            // itself.
            return _runtime.findMainNode((IFile)resource);
        }
    }

    /** Chooses a node under a root that depends on the form's node */
    protected abstract static class TargetNodeEditor extends BaseNodeEditor
    {
        /**
         * In this file it is set only by getMapRefAnchorEditor; while it is null, every choice is
         * accepted.
         */
        protected ISelectionStatusValidator _validator;

        TargetNodeEditor(Composite parent, String title, Form form, boolean showPath)
        {
            super(parent, title, form);
            // Each subclass derives its root from the target object, so this chooser always asks
            // for one.
            _needsTargetObject = true;
            _showPath = showPath;
        }

        /** The user's choice, refused (with the reason shown) when the validator says no */
        @Override
        public void setValue(Object value)
        {
            // A null value skips the validator, so clearing the value is never refused.
            if (_validator != null && value != null) {
                IStatus status = _validator.validate(new Object[] { value });
                if (!status.isOK()) {
                    // Returning before super.setValue keeps the previous value, and the warning
                    // tells the user why the choice did not take.
                    AppEditorHelper.getEditor().showWarning(status.getMessage());
                    return;
                }
            }
            super.setValue(value);
        }
    }

    /**
     * Lets callers pass null to get the chooser's standard title.
     */
    protected static String title(String title, String defaultTitle)
    {
        return (title != null) ? title : defaultTitle;
    }

    public static ResourceEditor getStructNodeEditor(AppEditor editor, Composite parent, String title)
    {
        // Without sameProject, structures from every project are offered.
        return getStructNodeEditor(editor, parent, title, false);
    }

    /** sameProject: only structures of the project of the form's node */
    public static ResourceEditor getStructNodeEditor(AppEditor editor, Composite parent, String title,
                                                     boolean sameProject)
    {
        return new MainNodeEditor(editor, parent, title(title, GuiMessages.NodeEditors_SelectStruct), 150,
                                  sameProject);
    }

    public static ResourceEditor getMapNodeEditor(AppEditor editor, Composite parent, String title)
    {
        // Map choosers never limit their files to the form's project.
        return new MainNodeEditor(editor, parent, title(title, GuiMessages.NodeEditors_SelectMap), 190, false);
    }

    public static ResourceEditor getMapNodeEditor(AppEditor editor, Composite parent, String title,
                                                  ViewerFilter filter)
    {
        // The caller's filter is added on top of the map-type filter MainNodeEditor already set.
        ResourceEditor e = getMapNodeEditor(editor, parent, title);
        e.addFilter(filter);
        return e;
    }

    public static ResourceEditor getDatabaseNodeEditor(AppEditor editor, Composite parent, String title)
    {
        // Database choosers never limit their files to the form's project.
        return new MainNodeEditor(editor, parent, title(title, GuiMessages.NodeEditors_SelectDatabase), 240,
                                  false);
    }

    /** A folder for sample documents; the value is the IFolder */
    public static ResourceEditor getDocumentFolderNodeEditor(AppEditor editor, Composite parent, String title)
    {
        ResourceEditor e = new ResourceEditor(parent, title(title, GuiMessages.NodeEditors_SelectDocumentFolder));
        // Directory-only filtering is turned on here, while the structure-folder chooser below
        // leaves its filtering to the caller.
        e.setFilterDirOnly(true);
        return e;
    }

    /** A folder for structures; the value is the IFolder once the caller sets the folder filter */
    public static ResourceEditor getStructFolderNodeEditor(AppEditor editor, Composite parent, String title)
    {
        return new ResourceEditor(parent, title(title, GuiMessages.NodeEditors_SelectStructFolder));
    }

    /** A representation of the map's input (side 1) or output (side 2) structure */
    public static BaseNodeEditor getRepNodeEditor(AppEditor editor, Composite parent, String title,
                                                  final int side)
    {
        // No form is given; the map comes from the target object alone.
        TargetNodeEditor e = new TargetNodeEditor(parent, title(title, GuiMessages.NodeEditors_SelectRep), null, false) {
            @Override
            protected BaseNode selectRootNode()
            {
                // The target object must be a MapNode, or this cast throws.
                MapNode map = (MapNode)_targetObject;
                StructNode struct = (side == 1) ? map.getInputStruct() : map.getOutputStruct();
                // With no structure on the chosen side the root is null; otherwise it is the
                // structure's header of representations, so the choice is made among its
                // representations.
                return (struct == null) ? null : ((StructNodeImpl)struct).getHeader(StructNodeImpl.REPS_HEADER);
            }
        };
        return e;
    }

    /** An element of the structure of the form's node (an element, the structure or a representation) */
    public static BaseNodeEditor getElemNodeEditor(AppEditor editor, Form form, Composite parent,
                                                   boolean showPath, String title)
    {
        TargetNodeEditor e = new TargetNodeEditor(parent, title(title, GuiMessages.NodeEditors_SelectElem), form, showPath) {
            @Override
            protected BaseNode selectRootNode()
            {
                // Works from whichever node the form targets, whether an element, the structure or
                // a representation, by going to that node's main node.
                BaseMainNode main = ((BaseNode)_targetObject).getMainNode();
                // The root is null when the main node is not a structure, or when the structure
                // has no root element yet.
                return (main instanceof StructNode) ? ((StructNode)main).getRootElem() : null;
            }
        };
        return e;
    }

    public static BaseNodeEditor getMapRefInputNodeEditor(AppEditor editor, Composite parent,
                                                          ISelectionStatusValidator validator)
    {
        // The input and output anchor choosers differ only in which side of the parent map
        // supplies the root.
        return getMapRefAnchorEditor(parent, validator, true);
    }

    public static BaseNodeEditor getMapRefOutputNodeEditor(AppEditor editor, Composite parent,
                                                           ISelectionStatusValidator validator)
    {
        return getMapRefAnchorEditor(parent, validator, false);
    }

    /** An element of the input or output side of the referenced (parent) map */
    protected static BaseNodeEditor getMapRefAnchorEditor(Composite parent, ISelectionStatusValidator validator,
                                                          final boolean input)
    {
        // Unlike the other factories, this one takes no caller title and always uses the element
        // title.
        TargetNodeEditor e = new TargetNodeEditor(parent, GuiMessages.NodeEditors_SelectElem, null, true) {
            @Override
            protected BaseNode selectRootNode()
            {
                MapNode map = ((MapRefNode)_targetObject).getParentMap();
                // A reference with no parent map yet gives a null root.
                if (map == null) {
                    return null;
                }
                return input ? map.getInputMapElem() : map.getOutputMapElem();
            }
        };
        // Set before the chooser is returned, so the validator checks the user's first pick; a
        // null validator accepts every choice.
        e._validator = validator;
        return e;
    }
}
