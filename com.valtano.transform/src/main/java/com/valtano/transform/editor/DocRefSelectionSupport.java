/*
 * Resolves the sample documents that doc refs point to, prompting the user through wizards or
 * dialogs when a document is missing. populateDocRef picks or names a document, records its full
 * path on the doc ref, optionally sets up the automatic doc, and saves the holder.
 * setupInputDocRef(s) and setupOutputDocRef(s) walk a holder's doc refs, keep those accepted by
 * filterDocRef, and resolve each through getEffectiveMainNode and populateDocRef. The _skipped
 * flag carries the outcome of the sample-output dialog from populateDocRef back to its caller.
 * Static _test fields let tests preset paths and names and see whether an input prompt happened,
 * and resetTest clears them.
 */
package com.valtano.transform.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.base.Environment;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.TransformMainNode;
import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.RepNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.FilteredResourcesSelectionDialog;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Handles selection of doc refs from the UI.
 */
public class DocRefSelectionSupport
{
    /**
     * The editor supplying the runtime, shell, workbench window and capability check used by every
     * prompt.
     */
    protected Editor _editor;

    /**
     * Optional viewer; when null, populateDocRef skips the automatic doc setup.
     */
    protected EditorTestDocViewer _docViewer;

    /**
     * Set true only when the user presses the skip button in the sample-output dialog, and cleared
     * just before that dialog opens, so callers must read it right after populateDocRef returns.
     */
    protected boolean _skipped;

    /**
     * When non-null, setupInputDocRef writes this path onto every doc ref before resolving it, so
     * the default-doc lookup is bypassed.
     */
    public static String _testReposPath;

    /**
     * Preset sample-output names that populateDocRef uses in order instead of showing the input
     * dialog; the array must hold one entry per output prompt, because the index is not
     * bounds-checked.
     */
    public static String[] _testOutputDocName;

    public static int _testOutputDocNameCurrentIndex;

    /**
     * Set by populateDocRef whenever it reaches the input-doc prompt, even in batch test mode
     * where no dialog appears.
     */
    public static boolean _testAskedUserForInputDoc;

    /**
     * askType values for populateDocRef: the import-choice wizard (ASK_CHOICE), a workspace
     * resource dialog (ASK_RESOURCE), or the file import wizard (ASK_FILE).
     */
    public static final int ASK_CHOICE = 0;

    public static final int ASK_RESOURCE = 1;

    public static final int ASK_FILE = 2;

    /**
     * Readable names for boolean arguments; passing !INPUT selects the output branch of
     * populateDocRef.
     */
    public static final boolean ASK_USER = true;

    public static final boolean INPUT = true;

    /**
     * Clears every static test hook so one test's presets do not leak into the next.
     */
    public static void resetTest()
    {
        _testReposPath = null;
        _testOutputDocName = null;
        _testOutputDocNameCurrentIndex = 0;
        _testAskedUserForInputDoc = false;
    }

    public DocRefSelectionSupport(Editor editor, EditorTestDocViewer docViewer)
    {
        _editor = editor;
        _docViewer = docViewer;
    }

    /**
     * Open the appropriate wizard to prompt for the document. When called, populate
     * docRef with the appropriate data.
     */
    public IFile populateDocRef(DocRefNode origDocRef, BaseMainNode docHolderNode,
        IFile doc, int type, boolean input, int askType)
    {
        // If the doc isn't supplied, provide one
        if (doc == null) {

            // Input branch: the user picks an existing document. The type argument chooses the
            // dialog title and intro text; any type other than 1 or 2 leaves both null. A
            // caller-supplied doc skips all prompting and only the path recording below runs.
            if (input) {

                String title = null;
                String introText = null;
                switch (type) {
                    case 1:
                        title = NLS.bind(GuiMessages.EditorTestDocViewerImpl_SelectStructInputDoc,
                            docHolderNode);
                        introText = NLS.bind(
                            GuiMessages.EditorTestDocViewerImpl_IntroSelectStructInputDoc,
                            docHolderNode.getIdentifyingPathSansExt());
                        break;
                    case 2:
                        title = NLS.bind(
                            GuiMessages.EditorTestDocViewerImpl_SelectStructOutputDoc,
                            docHolderNode);
                        introText = NLS.bind(
                            GuiMessages.EditorTestDocViewerImpl_IntroSelectStructOutputDoc,
                            docHolderNode.getIdentifyingPathSansExt());
                        break;
                }

                // The flag is set before the batch check, so tests can see that a prompt was
                // required even though none is shown.
                _testAskedUserForInputDoc = true;

                if (Environment.isBatchTestMode()) {
                    // Just return null
                    return null;
                }

                // ASK_CHOICE and ASK_FILE run blocking wizards and read the chosen file back;
                // ASK_RESOURCE shows a workspace file dialog. Any other askType leaves doc null,
                // so the method returns null below.
                switch (askType) {
                    case ASK_CHOICE:
                        DocImportSelectWizard docWiz = DocImportSelectWizard.runImport(
                            _editor, docHolderNode.getResource(), origDocRef, title,
                            introText);
                        doc = docWiz.getDocNode();
                        break;

                    // Use a resource selection
                    case ASK_RESOURCE:
                        // Restrict it to files with a proper struct
                        final ViewerFilter structFilter = GuiUtils.getReposObjectFilter(
                            _editor.getRuntime(), null, 4);

                        FilteredResourcesSelectionDialog dialog = new FilteredResourcesSelectionDialog(
                            _editor.getShell(), false, ResourcesPlugin.getWorkspace()
                                .getRoot(), IResource.FILE) {

                            // The filter is added inside open() so it is in place before the
                            // dialog lists any resources.
                            @Override
                            public int open()
                            {
                                addListFilter(structFilter);
                                return super.open();
                            }
                        };

                        // List every candidate at once (an empty pattern lists nothing)
                        dialog.setInitialPattern("**");
                        // If we hit a cancel, just return
                        int resultCode = dialog.open();

                        if (resultCode != Window.OK)
                            return null;

                        Object[] result = dialog.getResult();

                        // An OK with an empty selection leaves doc null, which returns null below.
                        if (result.length < 1)
                            break;

                        doc = (IFile)result[0];
                        break;

                    // Use the file selection
                    case ASK_FILE:
                        DocFileImportWizard docFileWiz = DocFileImportWizard.runImport(
                            _editor, docHolderNode.getResource(), origDocRef, title,
                            introText, 0);
                        doc = docFileWiz.getDocNode();
                        break;
                }

                // Bail out if nothing was selected
                if (doc == null)
                    return null;

                // Set the appropriate rep type for the document

                // If the rep type for the node is doc driven, set the type on
                // the doc node.
                RepNode repNode = ((DocRefHolder)docHolderNode)
                    .getDefaultRep(origDocRef);

                // The rep type is applied only when the holder has a default rep for this doc ref;
                // docHolderNode must implement DocRefHolder or the cast above fails.
                if (repNode != null)
                    DocHelper.setRepTypeForDoc(doc, repNode, null);
            }
            else {
                // Prompt for the sample output
                String docName = null;
                // Output branch: the user names a sample output file rather than choosing one.
                // Test presets take priority over the dialog, and each call advances the shared
                // index by one.
                if (_testOutputDocName != null) {

                    docName = _testOutputDocName[_testOutputDocNameCurrentIndex++];
                }
                else {

                    String message = NLS.bind(
                        GuiMessages.EditorTestDocViewerImpl_EnterSampleName, DocHelper
                            .calcDocBasePath(_editor.getRuntime(), docHolderNode
                                .getResource(), origDocRef));

                    // Subclassed input dialog with a plain bordered text field and an extra skip
                    // button whose id is 911.
                    InputDialog id = new InputDialog(_editor.getShell(), NLS.bind(
                        GuiMessages.EditorTestDocViewerImpl_SampleOutputName,
                        docHolderNode), message, null, null) {
                        @Override
                        protected int getInputTextStyle()
                        {
                            return SWT.BORDER;
                        }

                        // Add the skip button (id 911)
                        @Override
                        protected void createButtonsForButtonBar(Composite parent)
                        {
                            super.createButtonsForButtonBar(parent);
                            createButton(parent, 911,
                                GuiMessages.DocRefSelectionSupport_0, false);
                        }

                        // Handle the skip button from the above
                        @Override
                        protected void buttonPressed(int buttonId)
                        {
                            // Default handling runs first; for 911 the return code is then
                            // overridden, so open() returns 911 rather than OK or CANCEL.
                            super.buttonPressed(buttonId);
                            if (911 == buttonId) {
                                setReturnCode(911);
                                close();
                            }
                        }
                    };

                    _skipped = false;

                    // Cancel leaves the doc ref untouched; skip clears its path and marks it
                    // modified, so the ref ends up with no document.
                    switch (id.open()) {
                        case Window.OK:
                            docName = id.getValue();
                            break;

                        case Window.CANCEL:
                            return null;

                        case 911:
                            // Skip this - clear the doc path
                            origDocRef.setDocFullPath((String)null);
                            origDocRef.modified(0);
                            _skipped = true;
                            return null;
                    }
                }

                // Turns the entered name into a file for this holder and doc ref, relative to the
                // base path that the dialog message showed.
                doc = DocHelper.getDocFile(docHolderNode, origDocRef, docName);
            }
        }

        // Every path that reaches here, including a caller-supplied doc, records the doc's full
        // path on the ref and marks it modified.
        origDocRef.setDocFullPath(doc.getFullPath());
        origDocRef.modified(0);

        // Handle IO
        if (_docViewer != null && _docViewer.doAuto()
            && origDocRef.getElemNode().equals(docHolderNode.getMainNodeRoot())) {
            // Automatic doc setup runs only when a viewer is attached, it is in auto mode, and the
            // ref's element is the holder's main root; the viewer's main object is then refreshed.
            _docViewer.setupAutoDoc(origDocRef);
            _docViewer.getEditorMainObject().refreshNonExpr(1);
        }

        // Save right away if the editor has this capability
        if (_editor.hasCapability(16, 512))
            docHolderNode.uiSave();

        return doc;
    }

    /**
     * Meaningful only after populateDocRef took the sample-output dialog path; see _skipped.
     */
    public boolean isSkipped()
    {
        return _skipped;
    }

    /**
     * Chooses which node owns the doc ref's document. Returns topNode when it may create docs or
     * already has an accessible default doc. Otherwise it switches to the doc ref's map node,
     * flags it to use the map for docs and marks it modified. Returns null when that node is not a
     * MapNode, showing an error only when askUser is set.
     */
    protected BaseMainNode getEffectiveMainNode(BaseMainNode topNode,
        DocRefNode docRef, boolean askUser)
    {
        BaseMainNode mainNode = topNode;
        // Make sure the map won't create docs
        if (!DocHelper.canCreateDoc(mainNode, docRef)) {

            // If there is a doc associated with this map, we're OK
            // (This is when structs are getting created and we need to be able
            // to set up the default docs)
            IFile defDoc = DocHelper.getDefaultDoc(mainNode, docRef);
            // A default doc that exists but is not accessible does not count, and the map fallback
            // is used instead.
            if (defDoc != null && defDoc.isAccessible())
                return mainNode;

            // Use the map node instead
            mainNode = docRef.getMainNode();

            // If the map node is not a map - bail out
            if (!(mainNode instanceof MapNode)) {

                if (askUser) {
                    _editor.showError(
                        GuiMessages.DocRefSelectionSupport_NotReadOnlyTitle,
                        GuiMessages.EditorTestDocViewerImpl_NotReadOnly,
                        1);
                }
                return null;
            }

            ((MapNode)mainNode).setUseMapForDocs(docRef, true);
            mainNode.modified(0);
        }

        return mainNode;
    }

    /**
     * Returns true when the doc ref should be set up: its doc type matches and it has an element
     * node, with an extra rule for root elements below.
     */
    protected boolean filterDocRef(DocRefNode docRef, DocRefHolder docHolder,
        int docType)
    {
        // If it's not the correct type, skip
        if (docRef.getDocType() != docType)
            return false;

        // For structs, if it's an inner node, don't care about its
        // references
        if (docRef.getElemNode() == null) {
            return false;
        }

        // A root element is kept only if the holder needs a root I/O expression for it or the
        // element has a non-null getExpr(5); docHolder must then be a TransformMainNode.
        if (docRef.getElemNode().isRoot()) {

            // If this document is not needed as the I/O expression for the doc
            // root don't bother.
            if (!((TransformMainNode)docHolder).isNeedsRootIoExpr(docRef.getElemNode())) {

                // Except if the start node is set (different way of
                // indicating I/0 for
                // document root)
                if (docRef.getElemNode().getExpr(5) == null)
                    return false;
            }
        }

        return true;
    }

    /**
     * Prompt for the sample document if the currently chosen one is not available If a
     * mapping has structs that are not used, they are simply skipped
     */
    public boolean setupInputDocRefs(DocRefHolder docHolder, int docType)
    {

        List<DocRefNode> docRefs = docHolder.getDocRefs(docType);

        int len = docRefs.size();
        for (int ii = 0; ii < len; ii++) {

            DocRefNode docRef = docRefs.get(ii);

            if (!filterDocRef(docRef, docHolder, docType))
                continue;

            // Stops at the first ref that cannot be set up, leaving later refs untouched; refs
            // rejected by filterDocRef are passed over without prompting.
            if (!setupInputDocRef(docType, docRef, ASK_USER))
                return false;
        }

        return true;
    }

    /**
     * Make sure the document of the docRef is there, using the default document or
     * prompting for one if it is not set.
     */
    public boolean setupInputDocRef(int inputDocType, DocRefNode origDocRef,
        boolean askUser)
    {
        // Loops until the document can be opened. Each pass resolves the effective main node,
        // fills a missing path from the default doc, and prompts if the path is still missing. It
        // returns false if the node can't be resolved, prompting is not allowed, or the user
        // selects nothing.
        InputStream is = null;

        if (_testReposPath != null)
            origDocRef.setDocFullPath(_testReposPath);

        // Verify all this and get the documents if absent
        while (is == null) {

            // Open errors are reported only when the path was missing at the start of this pass; a
            // path that was already set is opened with reporting off.
            boolean reportError = true;
            BaseMainNode mainNode = origDocRef.getStructNode();

            mainNode = getEffectiveMainNode(mainNode, origDocRef, askUser);
            if (mainNode == null)
                return false;

            // Set the repos full path to the default if not set
            if (origDocRef.getDocFullPath() == null) {

                // If we can already find a file, go with that
                IFile doc = DocHelper.getDefaultDoc(mainNode, origDocRef);
                if (doc != null) {
                    URI docURI = doc.getLocationURI();
                    // For a file-scheme URI the local file must exist before the default is
                    // adopted; URIs with any other scheme are accepted without that check.
                    boolean isFileScheme = (docURI.getScheme())
                        .equalsIgnoreCase("file");

                    // only check "file://"
                    boolean isdocFileURIExist = !isFileScheme
                        || (new File(doc.getLocationURI())).exists();

                    if (isdocFileURIExist) {
                        origDocRef.setDocFullPath(doc.getFullPath());
                        origDocRef.modified(0);
                    }
                }
            }
            else
                reportError = false;

            // If still not found, prompt for the doc
            // Check again here, because we may have it if we get the list -
            // it normalizes the name
            if (origDocRef.getDocFullPath() == null) {
                // Checked again because the default lookup above may have set a normalized path.
                if (!askUser)
                    return false;
                IFile doc = populateDocRef(origDocRef, mainNode, null, inputDocType,
                    INPUT, ASK_CHOICE);
                if (doc == null)
                    return false;
            }

            is = origDocRef.getInputStream(reportError);

            // The stream is opened only to prove the document is readable and is closed at once; a
            // close failure sets is to null, so the loop runs another pass.
            try {
                if (is != null)
                    is.close();
            }
            catch (IOException e) {
                is = null;
            }
        }

        return true;
    }

    /**
     * Prompt for the doc ref
     */
    public boolean setupOutputDocRefs(TestContext tc, DocRefHolder docHolder,
        int docType)
    {

        // Parallel lists: docOutNode[i] is the output file for docOutRef[i], and skipped refs
        // appear in neither.
        List<DocRefNode> docRefs = docHolder.getDocRefs(docType);
        List<IFile> docOutNode = new ArrayList<IFile>();
        List<DocRefNode> docOutRef = new ArrayList<DocRefNode>();

        int len = docRefs.size();
        for (int ii = 0; ii < len; ii++) {

            DocRefNode docRef = docRefs.get(ii);

            if (!filterDocRef(docRef, docHolder, docType))
                continue;

            if (!setupOutputDocRef(tc, docRef, docOutNode, docOutRef))
                return false;
        }

        // The TestContext arrays are replaced only when every ref succeeded; a failure returns
        // earlier and leaves them as they were.
        tc._docOutNode = docOutNode.toArray(new IFile[0]);
        tc._docOutRef = docOutRef.toArray(new DocRefNode[0]);

        return true;
    }

    /**
     * Resolves one output ref by prompting for its sample name, then refuses a file open in a
     * dirty editor by showing an error and activating that editor. The first clean open editor
     * found across calls is kept in tc._docOutEditor.
     */
    protected boolean setupOutputDocRef(TestContext tc, DocRefNode docRef,
        List<IFile> docOutNode, List<DocRefNode> docOutRef)
    {
        IFile doc = null;
        String reposPath = docRef.getDocFullPath();
        if (reposPath != null) {
            doc = _editor.getRuntime().getWorkspaceRoot().getFile(new Path(reposPath));
        }
        BaseMainNode mainNode = docRef.getStructNode();

        // Make sure we can get to the doc
        mainNode = getEffectiveMainNode(mainNode, docRef, ASK_USER);
        if (mainNode == null)
            return false;

        // Always prompts with no preset doc, even when the ref already has a path. _skipped then
        // tells a skip (return true, nothing collected) from a cancel (return false).
        doc = populateDocRef(docRef, mainNode, null, tc._outputDocType,
            !INPUT, ASK_CHOICE);

        // If it was skipped, just ignore it
        if (_skipped)
            return true;

        if (doc == null)
            return false;

        docOutNode.add(doc);
        docOutRef.add(docRef);

        IEditorInput editorInput = new FileEditorInput(doc);
        IEditorPart editor = _editor.getWorkbenchWindow().getActivePage()
            .findEditor(editorInput);
        // Only an editor already open on this exact file is considered.
        if (editor != null) {
            if (editor.isDirty()) {
                _editor
                    .showError(NLS.bind(GuiMessages.AbstractEditorContributor_OutputUnsaved,
                        doc));
                _editor.getWorkbenchWindow().getActivePage().activate(editor);
                return false;
            }
            else if (tc._docOutEditor == null)
                tc._docOutEditor = editor;
        }
        return true;
    }
}
