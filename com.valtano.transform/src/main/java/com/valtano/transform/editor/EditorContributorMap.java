package com.valtano.transform.editor;

import com.valtano.base.BaseMainNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapOrStructRuntimeInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.testsuite.TestCaseNode;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.SaveAsDialog;

/**
 * The map editor's contributor: its Test run menu and Show Document drop-down run the map over the
 * sample input (or text typed in, or a test case) and show the output, show the sample input or
 * output documents, and choose those documents.
 */
public class EditorContributorMap extends AbstractEditorContributor
{
    /** The map being edited; set by setActiveEditor, cleared by dispose */
    MapNode _map;

    protected Action _actionTestRunFromText;

    @Override
    public void init(IActionBars bars, IWorkbenchPage page)
    {
        _actionShowTestOutput = new Action(GuiMessages.EditorContributorMap_TestRunMap) {
            @Override
            public void run()
            {
                uiTestRun(_map.getOutputMapElem(), null, true);
            }
        };
        _actionTestRunFromText = new Action(GuiMessages.EditorContributorMap_TestRunFromText) {
            @Override
            public void run()
            {
                uiTestRunFromText(_map.getOutputMapElem());
            }
        };
        if (_editor.hasCapability(16, 256)) {
            _actionShowInput = new Action(GuiMessages.EditorContributorMap_ShowSampleInput) {
                @Override
                public void run()
                {
                    uiShowInput(_map.getInputMapElem());
                }
            };
        }
        _actionShowSampleOutput = new Action(GuiMessages.EditorContributorMap_ShowSampleOutput) {
            @Override
            public void run()
            {
                uiShowSampleOutput(_map.getOutputMapElem());
            }
        };
        _actionSelectInput = new ContextualAction(GuiMessages.EditorContributorMap_SelectSampleInput, 4) {
            @Override
            public Menu getMenu(Menu parent)
            {
                _menu = setupMapDocMenu(_map.getInputStruct(), _map, parent, 1);
                return _menu;
            }
        };
        _actionSelectSampleOutput = new ContextualAction(GuiMessages.EditorContributorMap_SelectSampleOutput, 4) {
            @Override
            public Menu getMenu(Menu parent)
            {
                _menu = setupMapDocMenu(_map.getOutputStruct(), _map, parent, 5);
                return _menu;
            }
        };
        _actionShowDocRunner = _actionShowTestOutput;
        super.init(bars, page);
    }

    @Override
    public void setActiveEditor(IEditorPart editor)
    {
        _map = (MapNode)((EditorMap)editor).getMainNode();
        _editor = (Editor)_map.getEditor();
        super.setActiveEditor(editor);
    }

    @Override
    protected String getMenuName()
    {
        return GuiMessages.EditorContributorMap_TestRun;
    }

    @Override
    protected void setupMenu(IMenuManager menu)
    {
        menu.add(new AlwaysEnabledAllowedContributionItem(_actionShowTestOutput));
        menu.add(new AlwaysEnabledAllowedContributionItem(_actionTestRunFromText));
        if (_editor.hasCapability(10, 8)) {
            menu.add(new Action(GuiMessages.EditorContributorMap_CreateTestCase) {
                @Override
                public void run()
                {
                    uiCreateTestCase(_map.getOutputMapElem());
                }
            });
        }
        MenuManager to = new MenuManager(GuiMessages.EditorContributorMap_TestRunTo);
        to.add(new Action(GuiMessages.EditorContributorMap_TestRunSampleOutput) {
            @Override
            public void run()
            {
                uiTestRunToSampleOutput(_map.getOutputMapElem());
            }
        });
        to.add(new Action(GuiMessages.EditorContributorMap_TestRunToExternalFile) {
            @Override
            public void run()
            {
                uiTestRunToExternalFile(_map.getOutputMapElem());
            }
        });
        to.add(new Action(GuiMessages.EditorContributorMap_TestRunToWorkspaceFile) {
            @Override
            public void run()
            {
                uiTestRunToWorkspaceFile(_map.getOutputMapElem());
            }
        });
        menu.add(to);
        addDocItems(menu);
    }

    @Override
    protected void createShowDocMenuManager()
    {
        _showDocMenuManager = new MenuManager();
        _showDocMenuManager.add(new AlwaysEnabledAllowedContributionItem(_actionShowTestOutput));
        addDocItems(_showDocMenuManager);
    }

    /** The show and select items of the sample documents the map's structures support */
    protected void addDocItems(IMenuManager menu)
    {
        menu.add(new Separator());
        if (_actionShowInput != null) {
            menu.add(new AlwaysEnabledAllowedContributionItem(_actionShowInput));
        }
        menu.add(new AlwaysEnabledAllowedContributionItem(_actionShowSampleOutput));
        if (needsDocMenuItem(_map, 1)) {
            menu.add(new AlwaysEnabledAllowedContributionItem(_actionSelectInput));
        }
        if (needsDocMenuItem(_map, 5)) {
            menu.add(new AlwaysEnabledAllowedContributionItem(_actionSelectSampleOutput));
        }
    }

    @Override
    protected RepNode getInputRep()
    {
        return _map.getInputRep();
    }

    @Override
    protected BaseMainNode getMainNode()
    {
        return _map;
    }

    /** Input documents (1) and test-case input (6) are of the input side, the others the output */
    @Override
    protected StructNode structFromDocRefType(int type)
    {
        if (type == 1 || type == 6) {
            return _map.getInputStruct();
        }
        return _map.getOutputStruct();
    }

    @Override
    protected MapOrStructRuntimeInternal setupMapOrStructRuntime(TestContext tc,
                                                                 MapExecutionContextInternal ec)
    {
        if (_map.getInputStruct() == null || _map.getOutputStruct() == null) {
            _editor.showError(GuiMessages.EditorContributorMap_PleaseAssociateStructs);
            return null;
        }
        tc.setupTestSuiteFilters(_map.getInputMapElem(), tc._selectedNode instanceof MapElemNode
            ? (MapElemNode)tc._selectedNode : _map.getOutputMapElem(), ec);
        return new MapRuntimeImpl((RuntimeEngineInternal)_editor.getRuntime(), _map);
    }

    @Override
    protected IProject getRunningProject()
    {
        return _map.getProjectNode();
    }

    /**
     * The sample input documents are asked for unless the input comes from text or a test case;
     * pending changes are saved first.
     */
    @Override
    protected void selectDocuments(TestContext tc)
    {
        if (tc._docInStream == null && tc._inputDocType != 6
            && !_docViewer.getDocRefSelectionSupport().setupInputDocRefs(_map, tc._inputDocType)) {
            return;
        }
        if (!saveBeforeTestRun()) {
            return;
        }
        tc._proceedWithRun = true;
    }

    /** A run of the map that shows the output of the given element */
    protected TestContext newMapRun(String title, MapElemNode elem, RepNode outputRep,
                                    int inputDocType)
    {
        TestContext tc = new TestContext(this, title, inputDocType);
        tc._executeMap = true;
        tc._selectedNode = elem;
        tc._outputDocType = 5;
        tc._outputStruct = _map.getOutputStruct();
        tc._repRuntime = (outputRep != null) ? outputRep.getRepRuntime()
                                             : _map.getEffectiveOutputRepRuntime();
        tc._outputRecorder = tc._showRecorder = createEventRecorder();
        return tc;
    }

    /** Run the map over the sample input and show the output of elem */
    public void uiTestRun(MapElemNode elem, RepNode outputRep, boolean showOutput)
    {
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestRunOutput, elem, outputRep, 1);
        tc._showOutputToUser = showOutput;
        selectDocuments(tc);
        if (tc._proceedWithRun) {
            executeTestRun(tc);
        }
    }

    /** Run the map over a document typed in and show the output of elem */
    public void uiTestRunFromText(MapElemNode elem)
    {
        String text = getTextArea(_testRunText, GuiMessages.EditorContributorMap_EnterInputDocument);
        if (text == null) {
            return;
        }
        _testRunText = text;
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestRunOutput, elem, null, 1);
        tc._showOutputToUser = true;
        tc._docInStream = createStreamFromText();
        selectDocuments(tc);
        if (tc._proceedWithRun) {
            executeTestRun(tc);
        }
    }

    /** Run a test case: its input values in, the output kept for verifyResults, nothing shown */
    public TestContext uiAutoTestRun(TestCaseNode testCase)
    {
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestCase,
                                   (MapElemNode)testCase.getExecuteElem(), null, 6);
        tc._testCase = testCase;
        tc._outputDocType = 0;
        tc._showOutputToUser = false;
        selectDocuments(tc);
        if (tc._proceedWithRun) {
            executeTestRun(tc);
        }
        return tc;
    }

    /** Makes a test case of the run after "Create Test Case" in the output dialog (TestContext.displayResults) */
    @Override
    protected void createTestCase(TestContext tc)
    {
        TestCaseNode.createTestCase(tc._testOutputFilter.getMapElem(), tc._testInputFilter.getValues(),
                                    tc._testOutputFilter.getValues());
    }

    /** Run the map over the sample input; the output dialog offers to make a test case of elem */
    public void uiCreateTestCase(MapElemNode elem)
    {
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestRunOutput, elem, null, 1);
        tc._showOutputToUser = true;
        tc.setNeedTestSuiteFilters(true);
        runIfReady(tc);
    }

    /** Run one test case showing its output; the dialog's "Accept Results" takes the actual values */
    public void uiTestCaseRun(TestCaseNode testCase)
    {
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestCastOutput,
                                   (MapElemNode)testCase.getExecuteElem(), null, 6);
        tc._testCase = testCase;
        tc._showOutputToUser = true;
        runIfReady(tc);
    }

    /** Run the map and write the output into the map's sample output documents (type 2) */
    public void uiTestRunToSampleOutput(MapElemNode elem)
    {
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestRunSampleOutput, elem, null, 1);
        tc._outputDocType = 2;
        tc._docsMapOut = _map;
        selectDocuments(tc);
        if (tc._proceedWithRun && _docViewer.getDocRefSelectionSupport().setupOutputDocRefs(tc, _map, 5)) {
            executeTestRun(tc);
        }
    }

    /** Run the map and write the output to a file chosen outside the workspace (type 9) */
    public void uiTestRunToExternalFile(MapElemNode elem)
    {
        FileDialog fd = new FileDialog(_editor.getShell(), SWT.SAVE);
        fd.setOverwrite(true);
        String path = fd.open();
        if (path == null) {
            return;
        }
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestRunToExternalFile, elem, null, 1);
        tc._outputDocType = 9;
        tc._outputFileExternal = new File(path);
        runIfReady(tc);
    }

    /** Run the map and write the output to a workspace file chosen in a save-as dialog (type 8) */
    public void uiTestRunToWorkspaceFile(MapElemNode elem)
    {
        SaveAsDialog d = new SaveAsDialog(_editor.getShell());
        if (d.open() != Window.OK || d.getResult() == null) {
            return;
        }
        TestContext tc = newMapRun(GuiMessages.EditorContributorMap_TestRunToWorkspaceFile, elem, null, 1);
        tc._outputDocType = 8;
        tc._docOutNode = new IFile[] { ResourcesPlugin.getWorkspace().getRoot().getFile(d.getResult()) };
        runIfReady(tc);
    }

    protected void runIfReady(TestContext tc)
    {
        selectDocuments(tc);
        if (tc._proceedWithRun) {
            executeTestRun(tc);
        }
    }

    /** Show the sample input document as read through the input structure */
    public void uiShowInput(MapElemNode elem)
    {
        uiShow(elem, GuiMessages.EditorContributorMap_Input, null, null, 1);
    }

    /** Show the sample output document as read through the output structure */
    public void uiShowSampleOutput(MapElemNode elem)
    {
        uiShow(elem, GuiMessages.EditorContributorMap_Output, null, null, 5);
    }

    @Override
    public void dispose()
    {
        super.dispose();
        _map = null;
    }
}
