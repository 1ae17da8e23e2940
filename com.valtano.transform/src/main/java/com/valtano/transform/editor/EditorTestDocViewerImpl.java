package com.valtano.transform.editor;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.BaseNode;
import com.valtano.base.EditorJob;
import com.valtano.base.Environment;
import com.valtano.base.ModifiedListener;
import com.valtano.base.NodeLocationCache;
import com.valtano.gui.AppEditorImpl;
import com.valtano.transform.DocumentLocatorReader;
import com.valtano.transform.doc.DocHelper;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.HexFormatter;
import com.valtano.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.JFaceTextUtil;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ILineRange;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorTestDocViewerImpl implements EditorTestDocViewer,
        DocumentTextViewPanel.DocContentsProvider, ModifiedListener
{

    static private final Logger _log = LoggerFactory.getLogger(EditorTestDocViewerImpl.class);

    protected EditorMainObjectImpl _emo;

    protected Editor _editor;

    protected IStatusLineManager _statusLine;

    protected String _docString;

    // This is used to map from where the display text resides in the
    // displayed document, which may be in a different format.
    // For example, desplay lines may be different than how they
    // appear in the actual document
    protected List _displayOffsetList;

    protected HexFormatter _docHexFormatter;

    protected DocRefNode _currentDocRef;

    protected RepNode _repNode;

    protected ControlHolder _controlHolder;

    protected String _currentDocReposPath;

    protected NodeLocationCache _nodeCache;

    // This is used in testing to pass the node cache (which
    // holds location/node mapping of the doc to test viewer).
    public static NodeLocationCache _testNodeCache;

    public static String _testMessage;

    protected boolean _firstTime;

    // This is used to control access to creating the node cache
    protected boolean _usingNodeCache;

    protected boolean _nodeCacheValid;

    protected long _modificationStamp;

    // Used to determine if the editor struct node has changed
    protected int _lastStructRefreshIncarnation;

    // This is set to true in all tests so that we don't run into
    // timing problems (always leaving the editor in a consistent
    // state).
    //
    public static boolean _testUseSyncInitialDocView;

    public static boolean _testNoBackground;

    public static void resetTest()
    {
        _testNodeCache = null;

        _testMessage = null;

        _testUseSyncInitialDocView = false;

        _testNoBackground = false;
    }

    protected class ControlHolder extends DocumentTextViewPanel
    {
        // This is used to detect if the text view has been scrolled by the user
        // or line highlighting is happening in areas that are already
        // displayed (user has not scrolled)
        protected int _previousTopLine;

        protected int _previousTopColumn;

        int _firstLineNumber;

        int _firstColumnNumber;

        BaseNode _currentNode;

        String _currentNodePath;

        boolean _highlighted;

        ControlHolder(Control parent, DocContentsProvider docContentsProvider, IStatusLineManager statusLine)
        {
            super(parent, docContentsProvider, statusLine, SWT.NONE);
        }

        public void setDocString(String docString)
        {
            super.setDocString(docString);

            _firstLineNumber = 0;
            _firstColumnNumber = 0;
            _previousTopLine = _firstLineNumber;
            _previousTopColumn = _firstColumnNumber;
        }

        void refresh()
        {
            // A refresh means reset all highlighing and goto the same place
            // using the current node.
            setCurrentNode(_currentNode);
        }

        void setCurrentNode(BaseNode node)
        {
            // Reset any previous highlighting
            _document.set(EditorTestDocViewerImpl.this._docString);

            _currentNode = node;
            _currentNodePath = (_currentNode != null) ? _currentNode.getIdentifyingPath() : null;

            EditorTestDocViewerImpl.this.setErrorMessage(null);

            // If another caller is using the cache, the node is recorded but no scroll or
            // highlight happens now.
            if (!startUsingNodeCache())
            {
                return;
            }

            try
            {
                // If an error occurred computing the test document
                // the cache will be null
                if (_nodeCache == null)
                {
                    return;
                }

                NodeLocationCache.Entry nodeCacheEntry = _nodeCache.findNode(_currentNode);

                if (nodeCacheEntry == null)
                {
                    if ((node != null) && (_emo.getAutoResults() != null) && _emo.getAutoResults().isOK())
                    {
                        // We report a missing node only when there is a node other
                        // than null, and when the automatic validation results are OK
                        EditorTestDocViewerImpl.this.setErrorMessage(NLS.bind(GuiMessages.EditorTestDocViewerImpl_nodeNotFoundInDoc, node));
                    }

                    // Keep last displayed position
                    scrollToLine(_previousTopLine, _previousTopColumn);

                    _annotationModel.removeAllAnnotations();

                    return;
                }

                computeFirstLineNumber();

                _previousTopLine = _firstLineNumber;
                _previousTopColumn = _firstColumnNumber;
                scrollToLine(_firstLineNumber, _firstColumnNumber);
            }
            finally
            {
                endUsingNodeCache();
            }
        }

        /**
         * Computes _firstLineNumber using the _currentNode
         */
        protected void computeFirstLineNumber()
        {
            _firstLineNumber = 0;
            _firstColumnNumber = 0;

            NodeLocationCache.Entry nodeCacheEntry = null;

            if ((_nodeCache != null) && (_currentNode != null))
            {
                nodeCacheEntry = _nodeCache.findNode(_currentNode);
            }

            if (nodeCacheEntry == null)
            {
                return;
            }

            Iterator locationI = nodeCacheEntry._locations.iterator();

            if (locationI.hasNext())
            {
                NodeLocationCache.LocatorEntry locEnt = (NodeLocationCache.LocatorEntry)locationI.next();

                // Byte locators are mapped through the hex formatter, which gives only a line;
                // column stays 0 in that case.
                if (locEnt._start.isByteLocator() && (_docHexFormatter != null))
                {
                    _firstLineNumber = _docHexFormatter.getFirstLineNumber(locEnt._start.getOffset());
                }
                else
                {
                    _firstLineNumber = locEnt._start.getLineNumber() - 1;
                    _firstColumnNumber = locEnt._start.getColumnNumber() - 1;
                }
            }
        }

        private void drawHighlightingInternal()
        {
            NodeLocationCache.Entry nodeCacheEntry = null;

            if ((_nodeCache != null) && (_currentNode != null))
            {
                nodeCacheEntry = _nodeCache.findNode(_currentNode);
            }

            if (nodeCacheEntry == null)
            {
                return;
            }

            _highlighted = true;

            // Reset any previous highlighing, there is no need to reset
            // the text (that will clear the selected region) - and it
            // undoes our scrolling (the replace only works on the actual
            // view)
            _annotationModel.removeAllAnnotations();

            List<Util.Range> ranges = new ArrayList<>();

            ILineRange visibleLines = JFaceTextUtil.getVisibleModelLines(_sourceViewer);

            Iterator locationI = nodeCacheEntry._locations.iterator();
            while (locationI.hasNext())
            {
                NodeLocationCache.LocatorEntry locEnt = (NodeLocationCache.LocatorEntry)locationI.next();

                // Take into account any width adjustments that were made in processing the document.
                // The offsets are off because the document is processed as a single string,
                // the columns just tell us what we skipped, they don't tell us where we need to insert it!!
                if (_displayOffsetList != null && _displayOffsetList.size() > 0)
                {
                    locEnt = _repNode.fixLocatorForDisplay(locEnt, _displayOffsetList);
                }

                if (locEnt._start.isByteLocator() && ((_docHexFormatter) != null))
                {
                    addStyleRangesOffset(ranges, locEnt, visibleLines);
                }
                else
                {
                    addStyleRangesLineColumn(ranges, locEnt, visibleLines);
                }
            }
            Iterator<Util.Range> rangeIt = ranges.iterator();
            Map<Annotation, Position> replaceMap = new LinkedHashMap<>();
            while (rangeIt.hasNext())
            {
                Util.Range range = rangeIt.next();
                Annotation annotation = new Annotation(false);
                annotation.setType(getAnnotationType());
                annotation.setText(_currentNodePath);
                // Ranges with start after end are skipped; clipping below handles ranges that run
                // past the end of the display string, e.g. start 95, end 110 on a 100-char string
                // gives size 5. A negative start or size stops processing of all remaining ranges.
                if (range._start > range._end)
                {
                    continue;
                }
                int size = range._end - range._start;
                // can happen on stopchar
                if (size + range._start > EditorTestDocViewerImpl.this._docString.length()
                        && EditorTestDocViewerImpl.this._docString.length() > range._start)
                {
                    size = EditorTestDocViewerImpl.this._docString.length() - range._start;
                }
                if (range._start < 0 || size < 0)
                {
                    break;
                }
                Position position = new Position(range._start, size);
                replaceMap.put(annotation, position);
            }
            replaceMap.forEach((k,v) -> _annotationModel.addAnnotation(k, v));
        }

        protected void drawHighlighting()
        {
            if (!startUsingNodeCache())
            {
                return;
            }

            try
            {
                // Don't update the panel if it is disposed.
                if (_sourceViewer.getTextWidget() == null)
                {
                    return;
                }

                drawHighlightingInternal();
            }
            finally
            {
                endUsingNodeCache();
            }
        }

        protected void addStyleRangesOffset(List ranges, NodeLocationCache.LocatorEntry locEnt,
                ILineRange visibleLines)
        {
            // 55 characters per hex display line
            int startLine = _docHexFormatter.getHexDisplayOffset(locEnt._start.getOffset()) / 55;
            int endLine = _docHexFormatter.getHexDisplayOffset(locEnt._end.getOffset())
                    / 55;

            if (!Util.inLineRange(visibleLines.getStartLine(), visibleLines.getNumberOfLines(), startLine, endLine))
            {
                return;
            }

            _docHexFormatter.getHighlightRanges(ranges, EditorTestDocViewerImpl.this._docString, locEnt._start.getOffset(), locEnt._end.getOffset(),
                    visibleLines.getStartLine(), visibleLines.getNumberOfLines() + 1);
        }

        protected void addStyleRangesLineColumn(List ranges, NodeLocationCache.LocatorEntry locEnt,
                ILineRange visibleLines)
        {
            // Locator lines and columns are 1-based while the text document is 0-based, hence the
            // minus one.
            int startLine = locEnt._start.getLineNumber() - 1;
            int endLine = locEnt._end.getLineNumber() - 1;

            if (!Util.inLineRange(visibleLines.getStartLine(), visibleLines.getNumberOfLines(), startLine, endLine))
            {
                return;
            }

            int startCol = locEnt._start.getColumnNumber() - 1;
            int endCol = locEnt._end.getColumnNumber() - 1;

            int startLineOffset = 0, endLineOffset = 0;
            try
            {
                startLineOffset = _document.getLineOffset(startLine);
                endLineOffset = _document.getLineOffset(endLine);
            }
            catch (BadLocationException e)
            {
                System.out.println(e);
            }

            int startOffset = startLineOffset + startCol;
            int endOffset = endLineOffset + endCol;

            Util.Range range = new Util.Range(startOffset, endOffset);
            ranges.add(range);
        }

        void scrollToLine(int line, int col)
        {
            int offset = 0;
            try
            {
                offset = _document.getLineOffset(line);
            }
            catch (BadLocationException e)
            {
                Util.impossible(e);
            }
            offset += col;
                
            // revealRange may trigger a redraw that highlights through drawHighlighting; the flag
            // is cleared first so highlighting is drawn here only if that did not happen.
            _highlighted = false;
            _sourceViewer.revealRange(offset, 1);
            if (!_highlighted)
            {
                drawHighlightingInternal();
            }
            try
            {
                _sourceTextWidget.setCaretOffset(offset);
            }
            catch (IllegalArgumentException e)
            {
                _sourceTextWidget.setCaretOffset(offset -1);
            }
            positionChanged();
        }
        
    }

    public boolean doAuto()
    {
        if (!_editor.getPreferenceStore().getBoolean("com.valtano.transform.autoloadTestDoc")
                && !_editor.hasCapability(_emo.getCapabilityCategory(), 262144))
        {
            return false;
        }
        return true;
    }

    private DocRefSelectionSupport _docRefSelectionSupport;

    EditorTestDocViewerImpl(EditorMainObjectImpl emo)
    {
        _emo = emo;
        _editor = emo._editor;

        _statusLine = _emo.getEditorSite().getActionBars().getStatusLineManager();

        _lastStructRefreshIncarnation = -1;

        _firstTime = true;

        setDocRefSelectionSupport(new DocRefSelectionSupport(_editor, this));
    }

    public void init()
    {
        setupAutoDoc(null);

        // If something went wrong in initialization, use the structbuilder
        if (_docString == null)
        {
            _emo._preferDocTab = false;
        }
    }

    @Override
    public void partActivated()
    {
        if ((_currentDocRef == null) || (_currentDocRef.getDocFile() == null))
        {
            return;
        }

        // A changed stamp means the file was edited outside this viewer, so the document and
        // caches are rebuilt.
        long stamp = _currentDocRef.getDocFile().getModificationStamp();
        if (stamp != _modificationStamp)
        {
            // We're dealing with a user changed file, rebuild everything
            // The refresh call cleans up and rebuilds the caches
            refreshDoc();
        }

    }

    @Override
    public EditorMainObject getEditorMainObject()
    {
        return _emo;
    }

    public boolean hasDoc()
    {
        if (_docString == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public void setDocRefSelectionSupport(DocRefSelectionSupport docRefSelectionSupport)
    {
        _docRefSelectionSupport = docRefSelectionSupport;
    }

    public DocRefSelectionSupport getDocRefSelectionSupport()
    {
        return _docRefSelectionSupport;
    }

    public void setupAutoDoc(DocRefNode docRef)
    {
        // The cache is cleared only if no one else is using it; otherwise the old cache stays
        // until it is rebuilt.
        if (startUsingNodeCache())
        {
            _nodeCache = null;
            endUsingNodeCache();
        }

        if (doAuto())
        {
            autoOpenDocument(docRef);
        }

        // If we have something to show, show it
        if (_docString != null)
        {
            // If the document was successfully opened, switch to that as the default
            // Only do this on an initial setupAutoDoc or if the user has
            // asked to refresh
            _emo._preferDocTab = true;
            _emo.selectDocTab();

            // For tests--to make things deterministic
            if (_testUseSyncInitialDocView)
            {
                createElemViewerCache();
            }
            else
            {
                setNodeCacheValid(false);
            }
        }
    }

    void autoOpenDocument(DocRefNode docRef)
    {
        // See if there is a main node
        BaseNode mainNode = _emo.getMainNode();
        if (!(mainNode instanceof StructNode))
        {
            return;
        }
        // Make sure we have the one in the runtime
        mainNode = _editor.getRuntime().findMainNode(mainNode.getResource());
        if (mainNode == null)
        {
            return;
        }
        StructNode structNode = (StructNode)mainNode;

        // Try to use the last doc that was used (same as input)
        // If not specified, use the first input
        if (docRef == null)
        {
            docRef = structNode.getDocRef(1, structNode.getRootElem());
        }

        if (docRef == null)
        {
            return;
        }

        // Set up the proper references
        if (!_docRefSelectionSupport.setupInputDocRef(1, docRef, false))
        {
            return;
        }

        InputStream is = null;
        try
        {
            String fullPath = docRef.getDocFullPath();

            is = docRef.getInputStream(false);

            IFile docNode = docRef.getDocFile();

            // look up rep node for proper rendering of say delimited text
            _repNode = DocHelper.getRepForDoc(docRef);
            if (_repNode == null)
            {
                _repNode = structNode.getDefaultRep();
            }

            String encoding = null;
            if (_repNode != null)
            {
                encoding = _repNode.getEncoding();
            }
            if (encoding == null)
            {
                encoding = docNode.getCharset();
            }

            // Binary representations are shown as hex text and never have display offsets; text
            // representations may be reformatted, recording offset shifts in _displayOffsetList.
            if (_repNode != null && _repNode.isUseBinaryStream())
            {
                _docHexFormatter = HexFormatter.fromInputStream(is, false, encoding);
                _docString = _docHexFormatter._formattedString;
                _displayOffsetList = null;
            }
            else
            {
                _docHexFormatter = null;
                _docString = Util.getStringFromInputStream(is, encoding);
                _displayOffsetList = null;
                if (_repNode != null)
                {
                	_displayOffsetList = new ArrayList<>();
                	_docString = _repNode.makeDisplayString(_docString, _displayOffsetList);
                }
            }

            _currentDocReposPath = fullPath;

            _currentDocRef = docRef;

            if (_controlHolder != null)
            {
                _controlHolder.setDocString(_docString);
            }

            // The stamp is compared in partActivated to detect external changes to the document
            // file.
            _modificationStamp = docRef.getDocFile().getModificationStamp();
        }
        catch (CoreException e1)
        {
            // Ignore - just don't autoload the document
        }
        catch (IOException e)
        {
            // Ignore - just don't autoload the document
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    _log.error("Error when closing sample doc " + docRef.getName(), e);
                }
            }
        }
    }

    public RepNode getCurrentRep()
    {
        if (_currentDocRef == null)
        {
            return null;
        }

        return DocHelper.getRepForDoc(_currentDocRef);
    }

    protected void createElemViewerCache()
    {
        if (_currentDocReposPath == null)
        {
            return;
        }

        _nodeCache = new NodeLocationCache();
        if (Environment.isBatchTestMode())
        {
            // If in batch mode, set the test variable that holds this object
            // for test purposes.
            _testNodeCache = _nodeCache;
        }

        final StructNode structNode = (StructNode)_emo.getMainNode();

        if (structNode == null)
        {
            return;
        }

        // This listener is removed in dispose - this means if we reuse this
        // same object we need to have already done that.
        _editor.addModifiedListener(structNode, this);

        DocumentLocatorReader docLocator = new DocumentLocatorReader(structNode, _nodeCache);

        // Set up the context of the contributor for showing datum errors
        final EditorContributorStruct cont = (EditorContributorStruct)_emo.getEditorSite()
                .getActionBarContributor();
        cont._editor = _editor;
        cont._emo = _emo;
        cont._structNode = structNode;
        cont._docViewer = this;

        try
        {
            // Disable lock checking in order for processing in the context of
            // EditorMainObject for the test document - normal validation
            // doesn't require lock checking.
            //
            _editor.getRuntime().disableLockCheck();

            // Allow "conditional" validation
            ElemNode.startCondValidateAllow();

            if (_log.isDebugEnabled())
            {
                _log.debug("reading test document for struct: " + structNode);
            }

            // We need to use the delimited rep node becuase at least
            // for recursive schemas we don't know if stoplists will be encountered
            // until the read begins, and without stop lists, the read won't stop.
            // This is only an issue for delimited documents.
            //
            // This will use the delimited rep node no matter what document rep
            // is being used.
            DelimitedRepNode delimitedRepNode = (DelimitedRepNode)structNode.getRepByType(_editor.getRuntime().getType(173));
            if (delimitedRepNode != null)
            {
                // Always use stop lists
                delimitedRepNode.setRecordStopLists(true);
            }
            _emo.setDelimitedRepNode(delimitedRepNode);

            _editor.showWaitCursorWhile(new Runnable()
            {
                // Put up a wait cursor because the DocumentLocatorReader
                // disables the UI
                public void run()
                {
                    AppEditorHelper.reportProgress(NLS.bind(GuiMessages.EditorTestDocViewerImpl_CalcHighlightingWith, _currentDocRef));

                    // This invokes the standard validation mechanisms, but the pipe stage
                    // is DocLocatorReader which will leave the node information in the nodeCache
                    cont.uiShow(null, GuiMessages.EditorTestDocViewerImpl_Sample, null,
                            docLocator, 1,
                            2);
                }
            }, 34);

            // Recorded after a successful read so later refreshes can tell whether the structure
            // changed since.
            _lastStructRefreshIncarnation = structNode.getIncarnation();
        }
        finally
        {
            ElemNode.endCondValidateAllow();
            _editor.getRuntime().enableLockCheck();
        }

        // Do the error list refresh when everything is done (not inside
        // the ui disable).
        cont.automaticValidationDone();

        if (_log.isDebugEnabled())
        {
            _log.debug("finished reading test document");
        }

        // Refresh the main object
        _emo.refresh();

        if (_log.isDebugEnabled())
        {
            _log.debug("setting last refresh inc: " + _lastStructRefreshIncarnation);
        }
    }

    public void refreshDoc()
    {
        if (_currentDocRef != null)
        {
            setupAutoDoc(_currentDocRef);
            _emo.refreshNonExpr(1);
        }
    }

    public Object createControlHolder(Composite parent)
    {
        _controlHolder = new ControlHolder(parent, this, _statusLine);

        return _controlHolder;
    }

    public Control getDocControl(Object controlHolderObj)
    {
        ControlHolder ch = (ControlHolder)controlHolderObj;

        return ch.getControl();
    }

    public String getDocString()
    {
        return _docString;
    }

    public HexFormatter getHexFormatter()
    {
        return _docHexFormatter;
    }

    protected void computePanelSize(StyledText control)
    {
        Point innerSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        control.setSize(innerSize);

        control.layout();
    }
    
    protected void setErrorMessage(String message)
    {
        _statusLine.setErrorMessage(message);
        _testMessage = message;
    }

    protected void setMessage(String message)
    {
        _statusLine.setMessage(message);
        _testMessage = message;
    }

    public void setCurrentNode(BaseNode node, Object controlHolderObj)
    {
        if (_editor.isSuppressGuiUpdate())
        {
            return;
        }

        if (!hasDoc())
        {
            return;
        }

        ControlHolder ch = (ControlHolder)controlHolderObj;
        ch.setCurrentNode(node);
    }

    public void modified(BaseNode node)
    {
        // Only do updates when the editor is active.
        if (_editor.getWorkbenchPage().getActivePart() != _emo)
        {
            return;
        }

        if (_editor.isSuppressGuiUpdate())
        {
            return;
        }

        setNodeCacheValid(false);
    }

    /**
     * Non-blocking guard: at most one caller builds, reads or highlights from the node cache at a
     * time; a caller that finds it busy does nothing instead of waiting.
     */
    protected boolean startUsingNodeCache()
    {
        synchronized (this)
        {
            if (_usingNodeCache)
            {
                return false;
            }
            _usingNodeCache = true;
            return true;
        }
    }

    /**
     * Releases the single-user flag and decides follow-up work outside the lock; a cache marked
     * invalid while another caller held the flag is picked up here, so invalidation is never lost
     * while a reader or highlighter is running.
     */
    protected void endUsingNodeCache()
    {
        boolean needsCacheUpdate = false;

        synchronized (this)
        {
            _usingNodeCache = false;
            needsCacheUpdate = !_nodeCacheValid;
        }

        // Don't call this while in a sync section - the job manager
        // will spawn a new thread that will wait to enter the lock
        // (which is held by and waiting on this thread!)
        if (needsCacheUpdate)
        {
            scheduleDocumentReader();
        }
        else if (_firstTime && (_controlHolder != null))
        {
            _editor.displayAsyncExec(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // In case control was trashed.
                        _controlHolder.drawHighlighting();
                    }
                    catch (Exception e)
                    {
                        // Ignore
                    }
                    _firstTime = false;
                }
            });
        }
    }

    protected boolean isNodeCacheValid()
    {
        synchronized (this)
        {
            return _nodeCacheValid;
        }
    }

    /**
     * This is called when the node cache (used for highlighting)
     * needs updating.
     * 
     * @param valid
     */
    protected void setNodeCacheValid(boolean valid)
    {
        synchronized (this)
        {
            _nodeCacheValid = valid;
        }

        if (!valid)
        {
            scheduleDocumentReader();
        }
    }

    /**
     * Schedule the DocumentLocatorReader
     */
    protected void scheduleDocumentReader()
    {
        // Don't try doing it when a refresh is going to happen
        if (_editor.isSuppressMainNodeRefresh())
        {
            return;
        }

        // This is ONLY for tests of the doc viewer which
        // doesn't want a background thread but don't turn off
        // the editor UI.
        if (_testNoBackground)
        {
            return;
        }

        // The reader is not scheduled for representations that do not support highlighting;
        // this returns before the cache flag is claimed.
        if (_repNode != null)
        {
            if (!_repNode.isSupportsHighlighting())
            {
                return;
            }
        }

        // Claims the cache flag before marking it valid; if another user holds it, this returns
        // and that user's endUsingNodeCache reschedules the reader because the cache is still
        // invalid.
        if (!startUsingNodeCache())
        {
            return;
        }

        // Marked valid before the job runs so that the call to setNodeCacheValid does not recurse
        // into another schedule; an edit arriving during the read sets it invalid again and
        // endUsingNodeCache reschedules.
        setNodeCacheValid(true);

        EditorJob job = new EditorJob(GuiMessages.EditorTestDocViewerImpl_CalcHighlighting, _editor)
        {
            public IStatus run(IProgressMonitor monitor)
            {
                if (_log.isDebugEnabled())
                {
                    _log.debug("creating elem viewer cache");
                }

                try
                {
                    // We need a thread context to make sure the editor mappings don't go 
                    // away
                    _editor.newThreadContext();
                    // Up to three attempts; each failure clears leftover test errors and waits 100
                    // ms for a concurrent refresh. An interrupt during the wait ends the job, and
                    // the finally block still releases the cache flag.
                    int tries = 3;
                    while (tries-- > 0)
                    {
                        try
                        {
                            createElemViewerCache();
                            break;
                        }
                        catch (Exception ex)
                        {
                            // Retry when reading the document fails
                            System.out.println("*******!!!!! retry: " + tries);
                            ex.printStackTrace(System.out);
                            _log.debug("creating elem viewer cache - exception - retry", ex);
                            // A schema error may be left around that causes future tests to fail
                            AppEditorImpl.resetTestErrors();
                            try
                            {
                                // Give the other refresh job time to finish
                                Thread.sleep(100);
                            }
                            catch (InterruptedException e)
                            {
                                return Status.OK_STATUS;
                            }
                        }
                    }
                }
                finally
                {
                    if (_log.isDebugEnabled())
                    {
                        _log.debug("creating elem viewer cache - finished");
                    }
                    // Always releases the flag claimed in scheduleDocumentReader, which may in
                    // turn schedule another read if the cache was invalidated meanwhile.
                    endUsingNodeCache();
                }
                return Status.OK_STATUS;
            }
        };

        job.setPriority(40);

        job.schedule();
    }

    public void dispose()
    {
        _editor.removeModifiedListener(_emo.getMainNode());
    }
}
