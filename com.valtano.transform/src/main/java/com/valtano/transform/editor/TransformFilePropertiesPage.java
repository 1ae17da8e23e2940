/*
 * Workbench property page that shows either a read-only property sheet for a transform node or,
 * for a plain file, a list for choosing the file's representation type. setElement picks the mode:
 * a node element is used directly, a file is mapped to its main node, and anything else is treated
 * as a plain document with _isDoc set. createContents builds the matching controls. performOk and
 * performApply either commit the property sheet and revalidate the node, or store the chosen type
 * as a persistent resource property.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.GuiAppEditor;
import com.valtano.gui.PropertySheet;
import com.valtano.transform.ResourceProperties;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.util.Util;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * A property page for transform nodes and for other files.
 */
public class TransformFilePropertiesPage
    extends PropertyPage
    implements IWorkbenchPropertyPage
{

    public static final String ID = "com.valtano.transform.filePropPage";

    protected PropertySheet _propSheet;

    protected BaseNode _node;

    /**
     * Passed to the property sheet when its panel is built.
     */
    protected int    _formFilterType;

    protected GuiAppEditor _editor;

    /**
     * For a non-node file.
     */
    protected List _docRepList;
    /**
     * Parallel to the list's items: list index i is _repTypes.get(i), which both createDocContents
     * and docOk rely on.
     */
    protected java.util.List<BaseTypeNode> _repTypes;
    /**
     * Set by setElement when the element has no main node; it switches every later step to the
     * representation-type path.
     */
    protected boolean _isDoc;
    
    public TransformFilePropertiesPage()
    {
        super();

        setTitle(GuiMessages.TransformPropertiesPage_EditProperties);
        _editor = Editor.getOrCreateEditor();
    }

    public void setFormFilterType(int filterType)
    {
        _formFilterType = filterType;
    }

    public void setNode(BaseNode node)
    {
        // The page works on the node's properties node; if its type disallows properties, _node
        // becomes null and createContents shows only a "no properties" label.
        _node = node.getPropertiesNode();

        // If properties are not allowed, don't show the page
        if (!_node.getBaseTypeNode().isAllowProperties()) {
            _node = null;
            return;
        }

        // The title uses the type name of the node passed in, not of its properties node.
        setTitle(node.getBaseTypeNode().getName());
    }

    /**
     * @return Returns the node.
     */
    public BaseNode getNode()
    {
        return _node;
    }

    protected Control createContents(Composite parent)
    {
        if (_isDoc) {
            return createDocContents(parent);
        }
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        if (_node == null) {
            Label l = new Label(composite, SWT.NONE);
            l
                .setText(GuiMessages.TransformPropertiesPage_NoPropertiesAvailable);
            return composite;
        }

        // The sheet is shown read-only.
        _propSheet = PropertySheet.getPropertySheet(_node, true);

        _propSheet.setReadOnly(true);

        _propSheet.getPanel(composite, _formFilterType);
        return composite;
    }

    @Override
    public void setElement(IAdaptable element)
    {
        super.setElement(element);
        
        // A BaseNode element is used directly; otherwise the element is adapted to an IFile and
        // looked up as a main node, and only when that fails is it treated as a plain document.
        if (element instanceof BaseNode)
        {
            setNode((BaseNode)element);
            return;
        }

        // But it might not be a script page, it might be a normal file
        IFile file = (IFile)element.getAdapter(IFile.class);
        if (file != null)
        {
            BaseNode node = _editor.getRuntime().findMainNode(file); 
            if (node != null) {
                setNode(node);
                return;
            }
        }
        _isDoc = true;
    }
    
    
    protected Control createDocContents(Composite parent)
    {
        IResource resource = (IResource)getElement().getAdapter(IResource.class);

        Composite composite = new Composite(parent, SWT.NONE);

        composite.setLayout(new GridLayout());

        Label label = new Label(composite, SWT.NONE);
        label.setText(GuiMessages.TransformPropertiesPage_SelectRep);

        RepTypeNode repType = (RepTypeNode)_editor.getRuntime().getType(172);
        _repTypes = repType.getAvailableReps();

        _docRepList = new List(composite, SWT.BORDER);
        _docRepList.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
        int len = _repTypes.size();
        for (int i = 0; i < len; i++) {
            _docRepList.add(_repTypes.get(i).getDescription());
        }

        String repTypeStr = null;
        try {
            repTypeStr = _editor.getRuntime().getProjectProperties()
                .getPersistentProperty(resource, ResourceProperties.REP_NODE_TYPE);
        } catch (CoreException e) {
            Util.impossible(e);
        }

        if (repTypeStr != null) {
            // The stored value is the decimal type number that docOk wrote; the matching list
            // entry is found by comparing type identity, and nothing is selected when no entry
            // matches.
            BaseTypeNode type = _editor.getRuntime().getType(
                Integer.parseInt(repTypeStr));

            // Select the appr rep type
            int count = _repTypes.size();
            for (int i = 0; i < count; i++) {
                if (_repTypes.get(i) == type)
                    _docRepList.select(i);
            }
        }
        
        return composite;
    }

    protected boolean docOk()
    {
        IResource resource = (IResource)getElement().getAdapter(IResource.class);

        // Without a resource nothing is stored, but the page still reports success.
        if (resource == null)
        {
            // Nothing to save without a resource
            return true;
        }
        
        try {

            int selectionIndex = _docRepList.getSelectionIndex();

            // With no selection (index -1), the stored property is left unchanged.
            if (selectionIndex != -1) {

                _editor.getRuntime().getProjectProperties()
                    .setPersistentProperty(
                        resource,
                        ResourceProperties.REP_NODE_TYPE,
                        Integer.toString(_repTypes.get(selectionIndex)
                            .getTypeNumber()));
            }
        } catch (CoreException e) {
            Util.impossible(e);
        }

        return true;
    }

    public boolean okToLeave()
    {
        return true;
    }

    public void performApply()
    {
        if (_isDoc) {
            docOk();
            return;
        }
        
        if (_propSheet == null) {
            return;
        }

        // Apply commits with false, while performOk commits with true.
        _propSheet.commitResult(false);

        // Revalidate the node if it is the current main node
        if (_editor.getCurrentMainNode() == _node) {
            // Only the editor's current main node is revalidated after its properties change.
            _node.uiValidate(0);
        }
    }

    public boolean performCancel()
    {
        if (_propSheet == null) {
            return true;
        }

        _propSheet.cancelResult();

        return true;
    }

    public boolean performOk()
    {
        if (_isDoc) {
            return docOk();
        }
        
        if (_propSheet == null) {
            return true;
        }

        // The commit's result is inverted, so a true from commitResult makes performOk return
        // false and keeps the page open.
        boolean result = !_propSheet.commitResult(true);

        // Revalidate the node if it is the current main node
        if (_editor.getCurrentMainNode() == _node) {
            _node.uiValidate(0);
        }

        return result;
    }

}
