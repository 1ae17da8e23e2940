/*
 * Creates a new structure node, adding a page for choosing a representation and a page for
 * choosing a sample document after the inherited pages. At finish the inherited action supplies
 * the new node. performFinishSubclass then adds the chosen representation, links the sample
 * document as a doc ref, and makes sure representation type 172 is present. The sample document
 * comes either as a plain file or as a workspace resource held in the package-visible fields.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseTypeNode;
import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The wizard to create a new structure for transform
 */
public class NewStructWizard
    extends NewMainWizard
    implements IPageChangedListener
{
    private static final Logger _log = LoggerFactory.getLogger(NewStructWizard.class);

    protected RepSelectPage             _repSelectPage;
    protected DocImportSelectWizardPage _docSelectWizardPage;

    protected StructNode                _newStructNode;

    /**
     * Sample document sources read by createDocRef; when both are set, the workspace resource
     * takes precedence over the file.
     */
    File                                _docFile;
    IResource                           _docResource;

    /**
     * Constructor
     */
    public NewStructWizard(Editor editor,
                           String parentTitle)
    {
        super(editor, parentTitle, 150);
    }

    public StructNode getNewStructNode()
    {
        return _newStructNode;
    }

    @Override
    public void addPages()
    {
        super.addPages();

        // Add the page for selecting the representation
        _repSelectPage = new RepSelectPage((Editor)_nodeType.getEditor());
        addPage(_repSelectPage);

        // Add the page for selecting a sample document instance
        _docSelectWizardPage =
            new DocImportSelectWizardPage(_editor,
                                          null,
                                          null,
                                          GuiMessages.NewStructWizard_SelectSampleDocInstance,
                                          GuiMessages.NewStructWizard_SelectSampleDocInstanceDesc,
                                          true,
                                          this);
        addPage(_docSelectWizardPage);
    }

    @Override
    public boolean performFinish()
    {
        return super.performFinish();
    }

    /**
     * Builds the doc ref from whichever sample source is set. A file is first turned into a
     * workspace document through DocHelper.createDoc, and a resource, if also set, replaces that
     * result. With neither set, nothing is added. For example, with a resource at /proj/docs/a.xml
     * the structure gets doc ref 1 on its root element pointing at that portable path. If a
     * representation was added, the document's representation type is then set from it.
     */
    protected void createDocRef(RepNode repNode)
    {
        // Get the doc and set the DocRef to point to it
        IFile doc = null;
        if (_docFile != null) {
            doc = DocHelper.createDoc(_newStructNode, null, _docFile);
        }

        if (_docResource != null) {
            doc = (IFile)_docResource;
        }

        if (doc != null) {
            _newStructNode.addDocRef(1,
                                     _newStructNode.getRootElem(),
                                     doc.getFullPath().toPortableString());
            if (repNode != null) {
                DocHelper.setRepTypeForDoc(doc,
                                           repNode,
                                           null);

            }
        }

    }

    @Override
    protected boolean performFinishSubclass()
    {
        _newStructNode = (StructNode)_action.getNewNode();

        BaseTypeNode repType = _repSelectPage.getSelectedRep();

        RepNode repNode = null;

        // The repType could be null if there are no representations available
        if (repType != null) {
            repNode =
                _newStructNode.addRep(repType.getTypeNumber(),
                                      _cAction);
        }

        // Now set up the docRef
        createDocRef(repNode);

        // We always want to have the text rep somewhere in the list
        // of representations
        if (repType == null || repType.getTypeNumber() != 172) {
            // Example: if type 172 was picked it was already added above and is skipped here; if
            // another type was picked, both are added; with no representation available, only 172
            // is added.
            _newStructNode.addRep(172,
                                  _cAction);
        }
        return true;
    }

    public DocImportSelectWizardPage getDocSelectWizardPage()
    {
        return _docSelectWizardPage;
    }
}
