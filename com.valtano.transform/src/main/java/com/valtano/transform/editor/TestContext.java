/*
 * Holds the settings and shared state for one editor test run of a map, from writer setup to
 * showing the output. The constructor fills in the title, input type and input size limit, and
 * setupTestSuiteFilters can attach input and output test filters to the execution context.
 * executeSetupWriteToSingleStream then builds the write runtime and result targets, and
 * displayResults later reads them back to show the output, offer to accept or create a test case,
 * or report that nothing was produced. createCalledMapTestContext builds a child context for a map
 * invoked by another map, whose output goes through displayCalledMapResults. Static flags are
 * shared by all instances for batch tests and are cleared by resetTest.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseNode;
import com.valtano.base.Environment;
import com.valtano.base.SAXEventRecorder;
import com.valtano.gui.BrowserWindow;
import com.valtano.gui.GuiUtils;
import com.valtano.transform.DocumentLocatorReader;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.expr.ExprNode;
import com.valtano.transform.func.functions.IoWriteNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.runtime.ExecutionStatusInternal;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.runtime.MapRuntimeInternal;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.RuntimeTestContext;
import com.valtano.transform.runtime.func.IoRuntime;
import com.valtano.transform.runtime.func.IoWriteRuntime;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.RepTypeNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.testsuite.TestCaseNode;
import com.valtano.transform.testsuite.TestSuiteFilter;
import com.valtano.util.Serializer;
import com.valtano.util.TeeWriter;
import com.valtano.util.Util;
import com.valtano.util.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Properties;

import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ContentHandler;

/**
 * Contains a bunch of parameters for document editors to use in getting test
 * expected/actual data.
 */
public class TestContext implements RuntimeTestContext
{
    /**
     * Resets the static test flags.
     */
    public static void resetTest()
    {
        // These flags are static, so a value set during one run stays visible to every later run
        // until this is called.
        _forceCreateTestCase = false;
        _browserOutput = null;
        _expectNoOutput = false;
        _noOutputShown = false;
    }

    private static final Logger _log = LoggerFactory
        .getLogger(TestContext.class);
    public int _inputDocType;
    public int _outputDocType;
    /**
     * Read from the editor preference store in the constructor; exposed through
     * getMaxInputCharacters.
     */
    public int _maxInputCharacters;
    public String _title;
    /**
     * Used to create the default write runtime, and its expression is handed to finishSetup; when
     * null, no expression is passed.
     */
    public RuntimeElemNode _outputElem;

    public boolean _proceedWithRun;

    public boolean _useOutputStructRuntime;

    public InputStream _docInStream;

    public IEditorPart _docOutEditor;

    public IFile[] _docOutNode;
    public DocRefNode[] _docOutRef;

    /**
     * Indicates whether the selected node is not the root node.
     */
    public boolean _usingNonRootSelectedNode;
    public BaseNode _selectedNode;

    public RepRuntime   _repRuntime;
    public RepRuntime   _outputRepRuntime;
    public StructNode   _outputStruct;
    /**
     * Set by executeSetupWriteToSingleStream and passed to the output panel in showRunOutput.
     */
    public RuntimeElemNode _outputRootElem;

    public MapNode      _docsMapIn;

    public MapNode      _docsMapOut;

    public TestCaseNode _testCase;

    /**
     * Set by setupTestSuiteFilters; displayResults then offers to create a test case from the run.
     */
    public boolean _askCreateTestCase;

    public TestSuiteFilter _testInputFilter;
    public TestSuiteFilter _testOutputFilter;

    public SAXEventRecorder _inputRecorder;
    public SAXEventRecorder _outputRecorder;
    /**
     * In a called-map context this is the same recorder as _outputRecorder; displayResults counts
     * its events when no stream result exists.
     */
    public SAXEventRecorder _showRecorder;

    public DocumentLocatorReader _locatorReader;

    public MapExecutionContextInternal _mapEc;

    public MapOrStructRuntimeInternal _mapRuntime;

    /**
     * Determines whether output to the user is allowed. If false, no output is
     * shown.
     */
    public boolean _showOutputToUser;

    public boolean _needTestSuiteFilters;

    public File _outputFileExternal;

    public boolean _showElem;

    public boolean _savesObjects;

    public NamespaceContainerNode _showElemNsContainer;

    /**
     * If true, actually execute the map.
     */
    public boolean _executeMap;

    public boolean _cancelled;
    public boolean _automatic;

    /**
     * "Actual" results. This is set by "displayResults".
     */
    public StreamResult  _actualRunResults; 

    public AbstractEditorContributor _cont;
    public Editor _editor;

    /**
     * Flag for test cases to force creation of a test case after a run.
     */
    public static boolean _forceCreateTestCase;

    public static String _browserOutput;

    /**
     * Flag for test cases to indicate no output is expected.
     */
    public static boolean _expectNoOutput;

    /**
     * Set in batch test mode when a run produced no output.
     */
    public static boolean _noOutputShown;

    /**
     * A field rather than a local so the nested Runnables in showRunOutput can store the dialog's
     * answer for the method to return.
     */
    private int _returnValue;

    public TestContext(AbstractEditorContributor cont, String title,
        int inputDocType)
    {
        _cont = cont;
        _editor = Editor.getEditor();
        _title = title;
        _inputDocType = inputDocType;
        _executeMap = true;

        // The limit comes from the preference store when the context is built, so later preference
        // changes do not affect this instance.
        _maxInputCharacters = _editor.getPreferenceStore().getInt("com.valtano.transform.maxAutoInputSize");
    }

    /**
     * @return the title
     */
    public String getDisplayTitle()
    {
        // The selected node's text is appended in parentheses to the returned title, e.g.
        // "Run" with a node printing "Foo" becomes "Run (Foo)".
        if (_selectedNode != null) {
            return _title + " (" + _selectedNode + ")";
        }
        return _title;
    }

    public boolean isNeedTestSuiteFilters()
    {
        return _needTestSuiteFilters;
    }

    public void setNeedTestSuiteFilters(boolean need)
    {
        _needTestSuiteFilters = need;
    }

    public void setupTestSuiteFilters(MapElemNode inputMapElem,
        MapElemNode outputMapElem, MapExecutionContextInternal ec)
    {
        // Filters are created only when requested and the editor capability check passes; each
        // side is set independently, so a null map element leaves that filter as it was.
        if (isNeedTestSuiteFilters() && _editor.hasCapability(10, 8)) {
            _askCreateTestCase = true;

            if (inputMapElem != null) {
                // The last argument is true for the input filter and false for the output filter;
                // each filter is also registered on the execution context.
                _testInputFilter = new TestSuiteFilter(null, inputMapElem, ec,
                    true);
                ec.setTestInputFilter(_testInputFilter);
            }

            if (outputMapElem != null) {
                _testOutputFilter = new TestSuiteFilter(null, outputMapElem, ec,
                    false);
                ec.setTestOutputFilter(_testOutputFilter);
            }
        }
    }

    /**
     * Returns the output map element of the running map's MapNode; used as the root for both
     * called maps and the main write setup.
     */
    protected RuntimeElemNode getOutputMapRoot(MapRuntimeInternal mapRuntime)
    {
        return mapRuntime.getMapNode().getOutputMapElem();
    }

    public RuntimeTestContext createCalledMapTestContext(MapExecutionContextInternal ec)
    {
        // The called map's MapNode is found by its runtime name through the editor runtime, and
        // the result is cast to MapNode.
        String mapPath = ec.getMapRuntime().getName();

        TestContext tc = new TestContext(_cont, mapPath, 0);

        MapNode mapNode = (MapNode)_editor.getRuntime()
            .findMainNodeFullPath(mapPath);

        tc._showOutputToUser = true;
        tc._repRuntime = mapNode.getEffectiveOutputRepRuntime();

        tc._outputDocType = 5;

        // Both recorder fields point to one recorder so that what the called map writes is what
        // gets shown.
        tc._showRecorder = tc._outputRecorder = _cont.createEventRecorder();

        // If we have an output struct (otherwise an expression
        // gives the result and no output struct is necessary)
        tc._outputStruct = mapNode.getOutputStruct();
        if (tc._outputStruct != null) {
            tc._outputElem = getOutputMapRoot((MapRuntimeInternal)ec.getMapRuntime());
        }

        tc._mapEc = ec;
        tc._mapRuntime = ec.getMapRuntime();

        // Set up the event recorder properly
        ec.setOutputRecorder(tc._outputRecorder);
        // A fresh Properties replaces any earlier output properties on the context, so the indent
        // setting below is the only one present.
        ec.setOutputProperties(new Properties());

        if ((ec.getRuntimeEditor() != null) 
                && ec.getRuntimeEditor().isPrettyPrintTestOutput())
        {
            ec.getOutputProperties().setProperty("indent", "yes");
        }

        // Output is always shown for a called map, because _showOutputToUser was set to true
        // above.
        ec.setShowOutput(tc._showOutputToUser);

        return tc;
    }

    public StreamResult executeSetupWriteToSingleStream(
        MapExecutionContextInternal ec, MapOrStructRuntimeInternal mapRuntime,
        StreamResult sr)
    {
        ec.setMapRuntime(mapRuntime);

        RuntimeElemNode rootElem = null;
        // When the map is not executed and a node is selected, that node is used as the root and
        // is cast to RuntimeElemNode; with no output struct the root stays null.
        if (!_executeMap && (_selectedNode != null)) {
            rootElem = (RuntimeElemNode)_selectedNode;
        } else {
            if (_outputStruct != null) {
                if (mapRuntime instanceof MapRuntimeInternal) {
                    rootElem = getOutputMapRoot((MapRuntimeInternal)mapRuntime);
                } else {
                    rootElem = _outputStruct.getRootElem();
                }
            }
        }


        _outputRootElem = rootElem;
        
        IoRuntime ioRuntime;
        try {
            // The runtime lock covers creating and finishing the write runtime; the finally block
            // unlocks even when finishSetup fails and null is returned.
            ec.getRuntime().lock();

            ioRuntime = IoWriteNode.createDefaultRuntime(mapRuntime, ec,
                    _outputElem);
            
            ExprNode ioExpr = (_outputElem != null)? _outputElem.getExpr(5) : null;
            if (!ioRuntime.finishSetup(ec, ioExpr, 
                    _outputRootElem, ioRuntime, _repRuntime))
            {
                // A null return means setup failed and no result target was built.
                return null;
            }
        } finally {
            ec.getRuntime().unlock();
        }

        // Taken from the finished write runtime and used below for the writer and later for the
        // output panel.
        _outputRepRuntime = ioRuntime.getRepRuntime();

        // Makes the map write through this runtime instead of building its own.
        mapRuntime.setOverrideIoWriteRuntime((IoWriteRuntime)ioRuntime);

        // Browser output goes into a StringWriter; displayResults unwraps the writer with
        // TeeWriter.getUltimateWriter and casts it back to StringWriter.
        if (mapRuntime.isOutputToBrowser()) {
            sr = new StreamResult();
            sr.setWriter(new StringWriter());
            ec.setResult(sr);
        } else {

            // All other output is sent as SAX events to the representation's serializer.
            Serializer saxWriter = _outputRepRuntime.getWriter(ec.getOutputProperties(), 
                    ec,
                    ioRuntime,
                    rootElem);
            
            ec.setResult(new SAXResult((ContentHandler)saxWriter));

            // If not a stream type, then we need to create a stream writer
            if (_outputRepRuntime.isShowOutputStreamResult())
            {
                boolean useOutputValidation = false;
                if (mapRuntime instanceof MapRuntimeInternal)
                {
                    // Output validation can only be turned on for a MapRuntimeInternal; other
                    // runtimes always pass false.
                    useOutputValidation = ((MapRuntimeInternal) mapRuntime).isUseOutputValidation();
                }
                
                sr = RepTypeNode.setupWriter(_outputRepRuntime, saxWriter, ec, sr, useOutputValidation);
            } else {
                sr = null;
            }
        }
        return sr;
    }

    /**
     * Either alerts the user to no output (if zero length result) or shows the
     * results inline.
     */
    public void displayResults(MapExecutionContextInternal ec, StreamResult sr)
    {
        // Stored before closing so the output panel built in showRunOutput can read the same
        // result.
        _actualRunResults = sr;

        try {
            // In case we are using buffering
            if (sr != null) {
                // The stream is closed first so that buffered output is flushed before its length
                // is measured.
                XmlUtils.close(sr);
            }
        } catch (IOException ex) {
            Util.impossible(ex);
        }

        boolean isEmpty = true;

        if (sr != null) {

            int resultLength = RepTypeNode.getResultLength(sr, ec);

            if (resultLength > 0) {
                isEmpty = false;
            }
        } else {
            // Only the start and end document events means nothing was written
            if (_showRecorder.getEventCount() > 2) {
                isEmpty = false;
            }
        }

        if (isEmpty) {
            // If we got an error, then don't show any "no output produced"
            if (ec.getExecutionStatus().getOverallSeverity() >= 4)
            {
                return;
            }

            // In batch test mode no dialog is shown, and an empty result is treated as impossible
            // unless the test set _expectNoOutput; _noOutputShown records that the case occurred.
            if (Environment.isBatchTestMode())
            {
                if (!_expectNoOutput) {
                    Util.impossible("Unexpected zero length showing test result");
                }
                
                _noOutputShown = true;
                return;
            }
            
             // The dialog body adds a help link to the troubleshooting topic.
             _editor.showCustomDialog(4,
                    GuiMessages.TestContext_NoOutputProduced,
                    GuiMessages.TestContext_NoOutputProduced,
                    GuiMessages.TestContext_NoOutputProduced,
                    new AppEditor.DialogBodyCreator()
                    {
                        public Object createDialogBody(Object parent)
                        {
                            GuiUtils.getHelpLinkInEditor((Composite)parent,
                                    _editor,
                                    GuiMessages.TestContext_HelpTroubleShooting,
                                    "tdm_map_nooutput");
                            return parent;
                        }                    
                    });
            return;
        }

        if (ec.getMapRuntime().isOutputToBrowser()) {
            StringWriter sw = (StringWriter)TeeWriter
                .getUltimateWriter(sr.getWriter());
            // Kept in the static _browserOutput so batch tests can inspect it; the browser window
            // opens only outside batch mode.
            _browserOutput = sw.toString();

            if (!Environment.isBatchTestMode())
            {
                BrowserWindow.run(_editor.getEffectiveDisplay(), sw.toString());
            }
            return;
        }

        // If this is a test case, then ask whether the result is ok
        int retValue;
        if (_testCase != null) {
            // A return of 0 from the dialog means the user accepted, and the test case then takes
            // the actual values.
            retValue = showRunOutput(GuiMessages.TestContext_AcceptResults, null);
            if (retValue == 0) {
                // User asked ok
                _testCase.acceptActualValues();
            }

        } else if (_askCreateTestCase) {

            retValue = showRunOutput(GuiMessages.TestContext_CreateTestCase,
                IDialogConstants.OK_LABEL);

            // In batch mode the answer is forced to 1, so a test case is created only when
            // _forceCreateTestCase is set.
            if (Environment.isBatchTestMode())
            {
                retValue = 1;
            }

            if ((retValue == 0) || _forceCreateTestCase) {
               _cont.createTestCase(this);
            }
        }
        else {
            // There are no options to be executed
            retValue = showRunOutput(null, null);
        }
    }

    public void displayCalledMapResults(MapExecutionContextInternal ec,
        StreamResult sr)
    {
        // This is a subset of displayResults
        try {
            // Unlike displayResults, the stream is closed without a null check, so sr must be
            // non-null here.
            XmlUtils.close(sr);
        } catch (IOException ex) {
            Util.impossible(ex);
        }

        int len = RepTypeNode.getResultLength(sr, ec);
        
        // If we got an error, then don't show any "no output produced"
        if ((len == 0) && (ec.getExecutionStatus().getOverallSeverity() >= 4))
        {
            return;
        }
            
        if (len > 0) {
            // Called-map output is shown in a non-blocking dialog titled with the map's name; a
            // zero-length result shows nothing.
            showRunOutput(ec.getMapRuntime().getName(), null, null, false);
        }
    }

    /**
     * Shows the run results in a results view. The severity threshold is
     * raised when the editor is set to show results only if there is an error.
     * <P>
     * If the results view is not shown, it is hidden.
     * 
     * @return true if the overall severity reaches the threshold
     */
    public boolean showRunResults(ExecutionStatusInternal results)
    {
        // Tracks whether the view was shown so the finally block can hide it on every path where
        // it was not, including the early returns.
        boolean resultsViewShown = false;
        try {
            if (results.getOverallSeverity() <= 0) {
                return false;
            }

            // Don't display if the only item is an info with code 328
            if ((results.getOverallSeverity() == 1)
                && (results.getStatusItems().size() == 1)
                && (results.getItem(0).getCode() == 328))
            {
                return false;
            }

            results.setTitle(GuiMessages.TestContext_TestRunResults);
            
            _editor.showResultsView(results);
            resultsViewShown = true;
            int showResults = 4;
            if (_editor.isShowResultsIfError()) {
                // With isShowResultsIfError set, the threshold rises from 4 to 64; for example,
                // severity 8 returns true with the default threshold but false with the raised
                // one.
                showResults = 64;
            }
            if (results.getOverallSeverity() < showResults) {
                return false;
            }
        } finally {
            if (!resultsViewShown) {
                // Hiding is queued on the display thread rather than done inline.
                _editor.displayAsyncExec(new Runnable()
                    {
                        public void run()
                        {
                            // Checked again because the Runnable runs later, after this method has
                            // returned.
                            if (_editor != null) {
                                _editor.hideResultsView();
                            }
                        }
                    });
            }
        }

        return true;
    }

    /**
     * Displays the results doc.
     * 
     * @param okButtonName
     *            if not null indicates that this is a test case
     */
    public int showRunOutput(final String okButtonName,
        final String cancelButtonName)
    {
        return showRunOutput(_title, okButtonName, cancelButtonName, true);
    }

    /**
     * Displays the results doc.
     * 
     * @param okButtonName
     *            if not null indicates that this is a test case
     */
    public int showRunOutput(final String title, final String okButtonName,
                             final String cancelButtonName, final boolean blockDialog)
    {
        // When output is suppressed the dialog is skipped and 1 is returned, which callers do not
        // treat as acceptance (they check for 0).
        if (!_showOutputToUser) {
            return 1;
        }

        // Reset before each display so a stale answer from an earlier dialog is not returned.
        _returnValue = 0;
        _editor.doWaitOptions(new Runnable()
            {
                public void run() 
                {
                    // syncExec runs the dialog on the display thread and blocks until it finishes,
                    // so _returnValue is set before the Runnable returns.
                    _editor.getEffectiveDisplay().syncExec(new Runnable()
                        {
                            public void run() 
                            {
                                // The same output size limit is passed to both the panel and the
                                // dialog.
                                int maxOutput = _editor.getPreferenceStore()
                                    .getInt("com.valtano.transform.maxOutputSize");

                                DocumentViewPanel panel = new DocumentViewPanel(_outputRepRuntime,
                                    _outputStruct, _actualRunResults, _showRecorder,
                                    _mapEc, _outputRootElem, maxOutput);
                                _returnValue = _editor.showCompositeDialog(panel,
                                    title,
                                    maxOutput, okButtonName, cancelButtonName, blockDialog);
                                return;
                            }
                        });
                    return;
                }
            }, 2);
        
        return _returnValue;
    }

    public int getInputDocType()
    {
        return _inputDocType;
    }

    public int getOutputDocType()
    {
        return _outputDocType;
    }

    public int getMaxInputCharacters()
    {
        return _maxInputCharacters;
    }

    public TestSuiteFilter getTestInputFilter()
    {
        return _testInputFilter;
    }

    public void setTestInputFilter(TestSuiteFilter testInputFilter)
    {
        _testInputFilter = testInputFilter;
    }

    public TestSuiteFilter getTestOutputFilter()
    {
        return _testOutputFilter;
    }

    public void setTestOutputFilter(TestSuiteFilter testOutputFilter)
    {
        _testOutputFilter = testOutputFilter;
    }

    public boolean isAutomatic()
    {
        return _automatic;
    }

    public boolean isShowElem()
    {
        return _showElem;
    }
}
