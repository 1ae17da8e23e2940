/*
 * Holds the settings and results of one run as plain fields behind getters and setters. It also
 * holds an ExecutionStatusImpl created with the context and a variable map that lives as long as
 * the context. MapInputReader takes the source, test case, recorders, filters, locator reader and
 * test context from it. MapOrStructRuntimeImpl.run records itself as the map runtime, writes to
 * the result, output recorder and test output filter, and hands the context to the test case at
 * the end. Setters only store values, so the caller must fill the context before the run.
 */
package com.valtano.transform.runtime;

import com.valtano.transform.DocumentLocatorReader;
import com.valtano.transform.RuntimeEditor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.testsuite.TestCaseNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.xml.sax.ContentHandler;

/**
 * The settings and results of one run.
 */
public class MapExecutionContextImpl implements MapExecutionContextInternal
{
    /** Contexts made since the last resetTest. */
    protected static int                  _created;

    /**
     * Also given to the status, so it must be usable as an AppRuntime.
     */
    protected final RuntimeEngineInternal _runtime;
    /**
     * Created once per context and never replaced, so every reader and writer of this context
     * reports to the same status.
     */
    protected final ExecutionStatusInternal _status;
    /**
     * Null until set. MapOrStructRuntimeImpl.run fills it with itself only while it is still null,
     * so the first runtime to run keeps it.
     */
    protected MapOrStructRuntimeInternal  _mapRuntime;
    /**
     * Stored as given, not copied; null until set.
     */
    protected Map<String, Object>         _executionProperties;
    /**
     * Created with the context and handed out live, so a value set by one function is seen by
     * later ones in the same run.
     */
    protected final Map<String, Object>   _variables = new HashMap<>();
    /**
     * When null, MapInputReader uses the test case's input values, or failing those a sample
     * document. A StreamSource is read directly, and any other kind of Source also leads to a
     * sample document.
     */
    protected Source                      _source;
    /**
     * Zero or below makes MapInputReader pick DocRefNode.INPUT samples.
     */
    protected int                         _testInputDocType;
    protected String                      _testDocInputMapPath;
    protected MapElemNode                 _testIoReadRootMapElem;
    /**
     * Only whether this is non-null is checked when writing. With no result set, it makes a map
     * runtime write its sample output files.
     */
    protected String                      _testDocOutputMapPath;
    protected boolean                     _testCaseInput;
    /**
     * MapOrStructRuntimeImpl.write handles a SAXResult or a StreamResult. With null or any other
     * kind, the output goes only to the recorder and the test output filter.
     */
    protected Result                      _result;
    /**
     * Starts empty and is passed to the serializer built for a StreamResult.
     */
    protected Properties                  _outputProperties = new Properties();
    protected boolean                     _showOutput;
    protected boolean                     _forTestDisplay;
    protected boolean                     _showElem;
    protected RepRuntime                  _showElemRepRuntime;
    protected boolean                     _skipAutoOutMap;
    /**
     * When set, it gets the locations of each input document read from a stream or sample.
     */
    protected DocumentLocatorReader       _locatorReader;
    /**
     * The input recorder gets every input document, including one built from test case values. The
     * test input filter gets only documents read from a stream or sample. The output recorder and
     * test output filter get each output that is written.
     */
    protected ContentHandler              _inputRecorder, _outputRecorder, _testInputFilter, _testOutputFilter;
    protected boolean                     _testRun;
    /**
     * A positive maximum of input characters here makes MapInputReader cut the input.
     */
    protected RuntimeTestContext          _testContext;
    /**
     * When set, its values can form the input, and it gets runDone after every run, even one with
     * no output.
     */
    protected TestCaseNode                _testCase;
    /**
     * Both start at 0.
     */
    protected int                         _maxRowCount, _maxIterCount;
    protected boolean                     _useStructRuntime, _savesObjects, _keepEditor, _keepClasspath;

    /**
     * Each construction bumps the static count shared by all contexts.
     */
    public MapExecutionContextImpl(RuntimeEngineInternal runtime)
    {
        _runtime = runtime;
        _status = new ExecutionStatusImpl(runtime);
        _created++;
    }

    public static void resetTest()
    {
        _created = 0;
    }

    public static int getCreatedCount()
    {
        return _created;
    }

    public RuntimeEngineInternal getRuntime()
    {
        return _runtime;
    }

    /**
     * Null when the runtime's editor is not a RuntimeEditor, including when there is none.
     */
    public RuntimeEditor getRuntimeEditor()
    {
        return (_runtime.getEditor() instanceof RuntimeEditor) ? (RuntimeEditor)_runtime.getEditor() : null;
    }

    public ExecutionStatusInternal getExecutionStatusInternal()
    {
        return _status;
    }

    /**
     * Returns the same object as getExecutionStatusInternal.
     */
    public ExecutionStatusInternal getExecutionStatus()
    {
        return _status;
    }

    public MapOrStructRuntimeInternal getMapRuntime()
    {
        return _mapRuntime;
    }

    public void setMapRuntime(MapOrStructRuntimeInternal mapRuntime)
    {
        _mapRuntime = mapRuntime;
    }

    public Map<String, Object> getExecutionProperties()
    {
        return _executionProperties;
    }

    public void setExecutionProperties(Map<String, Object> properties)
    {
        _executionProperties = properties;
    }

    public Map<String, Object> getVariables()
    {
        return _variables;
    }

    public Source getSource()
    {
        return _source;
    }

    public void setSource(Source source)
    {
        _source = source;
    }

    public int getTestInputDocType()
    {
        return _testInputDocType;
    }

    public void setTestInputDocType(int docType)
    {
        _testInputDocType = docType;
    }

    public String getTestDocInputMapPath()
    {
        return _testDocInputMapPath;
    }

    public void setTestDocInputMapPath(String path)
    {
        _testDocInputMapPath = path;
    }

    public MapElemNode getTestIoReadRootMapElem()
    {
        return _testIoReadRootMapElem;
    }

    public void setTestIoReadRootMapElem(MapElemNode elem)
    {
        _testIoReadRootMapElem = elem;
    }

    public String getTestDocOutputMapPath()
    {
        return _testDocOutputMapPath;
    }

    public void setTestDocOutputMapPath(String path)
    {
        _testDocOutputMapPath = path;
    }

    public void setTestCaseInput(boolean testCaseInput)
    {
        _testCaseInput = testCaseInput;
    }

    public Result getResult()
    {
        return _result;
    }

    public void setResult(Result result)
    {
        _result = result;
    }

    public Properties getOutputProperties()
    {
        return _outputProperties;
    }

    public void setOutputProperties(Properties props)
    {
        // Stored as given, so later changes to props reach the output serializer.
        _outputProperties = props;
    }

    public boolean isShowOutput()
    {
        return _showOutput;
    }

    public void setShowOutput(boolean show)
    {
        _showOutput = show;
    }

    public void setForTestDisplay(boolean forTestDisplay)
    {
        _forTestDisplay = forTestDisplay;
    }

    public boolean isShowElem()
    {
        return _showElem;
    }

    public void setShowElem(boolean showElem)
    {
        _showElem = showElem;
    }

    public RepRuntime getShowElemRepRuntime()
    {
        return _showElemRepRuntime;
    }

    public void setShowElemRepRuntime(RepRuntime rep)
    {
        _showElemRepRuntime = rep;
    }

    public void setSkipAutoOutMap(boolean skip)
    {
        _skipAutoOutMap = skip;
    }

    public DocumentLocatorReader getLocatorReader()
    {
        return _locatorReader;
    }

    public void setLocatorReader(DocumentLocatorReader reader)
    {
        _locatorReader = reader;
    }

    public ContentHandler getInputRecorder()
    {
        return _inputRecorder;
    }

    public void setInputRecorder(ContentHandler recorder)
    {
        _inputRecorder = recorder;
    }

    public ContentHandler getOutputRecorder()
    {
        return _outputRecorder;
    }

    public void setOutputRecorder(ContentHandler recorder)
    {
        _outputRecorder = recorder;
    }

    public ContentHandler getTestInputFilter()
    {
        return _testInputFilter;
    }

    public void setTestInputFilter(ContentHandler filter)
    {
        _testInputFilter = filter;
    }

    public ContentHandler getTestOutputFilter()
    {
        return _testOutputFilter;
    }

    public void setTestOutputFilter(ContentHandler filter)
    {
        _testOutputFilter = filter;
    }

    public boolean isTestRun()
    {
        return _testRun;
    }

    public void setTestRun(boolean testRun)
    {
        _testRun = testRun;
    }

    public RuntimeTestContext getTestContext()
    {
        return _testContext;
    }

    public void setTestContext(RuntimeTestContext tc)
    {
        _testContext = tc;
    }

    public TestCaseNode getTestCase()
    {
        return _testCase;
    }

    public void setTestCase(TestCaseNode testCase)
    {
        _testCase = testCase;
    }

    public int getMaxRowCount()
    {
        return _maxRowCount;
    }

    public void setMaxRowCount(int max)
    {
        _maxRowCount = max;
    }

    public int getMaxIterCount()
    {
        return _maxIterCount;
    }

    public void setMaxIterCount(int max)
    {
        _maxIterCount = max;
    }

    public void setUseStructRuntime(boolean use)
    {
        _useStructRuntime = use;
    }

    public void setSavesObjects(boolean saves)
    {
        _savesObjects = saves;
    }

    public void setKeepEditor(boolean keep)
    {
        _keepEditor = keep;
    }

    public void setKeepClasspath(boolean keep)
    {
        _keepClasspath = keep;
    }
}
