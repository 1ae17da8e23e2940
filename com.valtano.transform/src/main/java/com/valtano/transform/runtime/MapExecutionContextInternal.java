/*
 * Declares the internal side of a run's context in groups: runtime, editor and status; input
 * source and test input choices; output result and its properties; structure display; SAX
 * recorders and filters; and test-run settings. MapExecutionContextImpl implements each member as
 * a plain field accessor, so no method checks its argument or the order of calls.
 */
package com.valtano.transform.runtime;

import com.valtano.transform.DocumentLocatorReader;
import com.valtano.transform.RuntimeEditor;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.testsuite.TestCaseNode;

import java.util.Map;
import java.util.Properties;

import javax.xml.transform.Result;
import javax.xml.transform.Source;

import org.talend.transform.runtime.api.MapExecutionContext;
import org.xml.sax.ContentHandler;

/**
 * The settings and results of one run.
 */
public interface MapExecutionContextInternal extends MapExecutionContext
{
    /**
     * The runtime whose lock MapOrStructRuntimeImpl.run takes.
     */
    RuntimeEngineInternal getRuntime();

    RuntimeEditor getRuntimeEditor();

    /**
     * Both status getters give the one status that input reading and output writing report to.
     */
    ExecutionStatusInternal getExecutionStatusInternal();

    ExecutionStatusInternal getExecutionStatus();

    MapOrStructRuntimeInternal getMapRuntime();

    /**
     * The first runtime that runs with this context sets itself here if nothing is set.
     */
    void setMapRuntime(MapOrStructRuntimeInternal mapRuntime);

    // input
    Source getSource();

    void setSource(Source source);

    int getTestInputDocType();

    /**
     * A value of zero or below makes input reading fall back to DocRefNode.INPUT documents.
     */
    void setTestInputDocType(int docType);

    String getTestDocInputMapPath();

    void setTestDocInputMapPath(String path);

    MapElemNode getTestIoReadRootMapElem();

    void setTestIoReadRootMapElem(MapElemNode elem);

    void setTestDocOutputMapPath(String path);

    /** Set for a test run to the sample outputs: the map whose output documents get the output. */
    String getTestDocOutputMapPath();

    void setTestCaseInput(boolean testCaseInput);

    // output
    Result getResult();

    /**
     * A SAXResult or StreamResult is written to. With null and a test output map path set, a map
     * runtime writes its sample outputs instead.
     */
    void setResult(Result result);

    Properties getOutputProperties();

    void setOutputProperties(Properties props);

    boolean isShowOutput();

    void setShowOutput(boolean show);

    void setForTestDisplay(boolean forTestDisplay);

    // showing a structure
    boolean isShowElem();

    void setShowElem(boolean showElem);

    RepRuntime getShowElemRepRuntime();

    void setShowElemRepRuntime(RepRuntime rep);

    void setSkipAutoOutMap(boolean skip);

    DocumentLocatorReader getLocatorReader();

    void setLocatorReader(DocumentLocatorReader reader);

    // recorders and filters get the SAX events of the input / output documents
    ContentHandler getInputRecorder();

    /**
     * The input recorder receives the input whether it was built from a test case or read; the
     * test input filter receives only a read one.
     */
    void setInputRecorder(ContentHandler recorder);

    ContentHandler getOutputRecorder();

    void setOutputRecorder(ContentHandler recorder);

    ContentHandler getTestInputFilter();

    void setTestInputFilter(ContentHandler filter);

    ContentHandler getTestOutputFilter();

    void setTestOutputFilter(ContentHandler filter);

    // test runs
    boolean isTestRun();

    void setTestRun(boolean testRun);

    RuntimeTestContext getTestContext();

    /**
     * Its input character limit caps the bytes read from a stream or sample.
     */
    void setTestContext(RuntimeTestContext tc);

    TestCaseNode getTestCase();

    /**
     * When no source is set, a test case with input values replaces the sample input, and it is
     * told when each run ends.
     */
    void setTestCase(TestCaseNode testCase);

    int getMaxRowCount();

    void setMaxRowCount(int max);

    int getMaxIterCount();

    void setMaxIterCount(int max);

    void setUseStructRuntime(boolean use);

    void setSavesObjects(boolean saves);

    void setKeepEditor(boolean keep);

    void setKeepClasspath(boolean keep);

    /** The variables the map's functions set and get during the run. */
    Map<String, Object> getVariables();
}
