/*
 * Collects up to two forms of a test run's output, the text the output representation wrote into
 * the run's StreamResult and the recorded events replayed as indented XML, keeping their names and
 * texts in parallel lists. getControl builds the "Show as" combo, the save button, the truncation
 * label and the text area; picking a form goes through showForm, which builds and caches the
 * form's text on first use via getFormText and then hands it to showText for truncation. Saving
 * passes the current form index to saveToFile, which writes the full, untruncated text.
 */
package com.valtano.transform.editor;

import com.valtano.base.AppEditorHelper;
import com.valtano.base.SAXEventRecorder;
import com.valtano.gui.CompositeDialog;
import com.valtano.gui.CompositeDialogPanel;
import com.valtano.gui.GuiAppEditor;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.RuntimeElemNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.StructNode;
import com.valtano.util.TeeOutputStream;
import com.valtano.util.TeeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the output of a test run: the document as the output representation wrote it (from the
 * run's StreamResult) and/or the recorded output events as XML, chosen with "Show as". At most
 * maxOutput characters are shown; Save Results writes the whole document to a file.
 */
public class DocumentViewPanel extends SavableDialogPanel implements CompositeDialogPanel
{
    /** The text last shown, for the tests */
    public static String _testShownText;

    protected RepRuntime       _repRuntime;
    protected StructNode       _struct;
    protected StreamResult     _result;
    protected SAXEventRecorder _recorder;
    /**
     * Zero or less means no limit, since showText only truncates when this is above zero.
     */
    protected int              _maxOutput;

    /** The forms offered, their names and their full texts (built when first shown) */
    protected List<String>     _formNames = new ArrayList<>();
    /**
     * Parallel to _formNames; a null entry means the text is not built yet, and getFormText fills
     * it in.
     */
    protected List<String>     _formTexts = new ArrayList<>();
    /**
     * Index into both lists, and also the info value that the save button passes to saveToFile.
     */
    protected int              _currentForm;

    protected Composite        _panel;
    protected Text             _text;
    protected Label            _truncatedLabel;

    public static void resetTest()
    {
        _testShownText = null;
    }

    public DocumentViewPanel(RepRuntime repRuntime, StructNode struct, StreamResult result,
                             SAXEventRecorder recorder, MapExecutionContextInternal ec,
                             RuntimeElemNode rootElem, int maxOutput)
    {
        _repRuntime = repRuntime;
        _struct = struct;
        _result = result;
        _recorder = recorder;
        _maxOutput = maxOutput;

        // When there is a result it is always form 0; getFormText, saveToFile and getFilename all
        // rely on index 0 meaning the result.
        if (_result != null) {
            _formNames.add(_repRuntime != null ? _repRuntime.getRepType().getName() : "Output");
            _formTexts.add(null);
        }
        // output already written as XML is not offered a second time as the recorded events' XML
        if (_recorder != null && _recorder.getEventCount() > 2 && !_formNames.contains("XML")) {
            _formNames.add("XML");
            _formTexts.add(null);
        }
    }

    /** The full text of form i; null when it cannot be made */
    protected String getFormText(int i)
    {
        // On failure the error is shown and null is returned without caching anything, so choosing
        // the form again tries once more.
        if (_formTexts.get(i) == null) {
            try {
                // Index 0 with a result gives the written text; any other index, or index 0 when
                // there is no result, gives the recorded events as XML.
                _formTexts.set(i, (i == 0 && _result != null) ? resultText() : recordedXml());
            }
            catch (Exception e) {
                ((GuiAppEditor)AppEditorHelper.getEditor()).showError(GuiMessages.DocumentViewPanel_ShowFailed, e);
                return null;
            }
        }
        return _formTexts.get(i);
    }

    protected String resultText()
    {
        if (_result.getOutputStream() != null) {
            OutputStream os = TeeOutputStream.getUltimateOutputStream(_result.getOutputStream());
            String encoding = _repRuntime != null ? _repRuntime.getEncoding() : null;
            // An unknown encoding name throws here, and the exception reaches getFormText's catch,
            // which reports it.
            Charset cs = encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
            // The stream beneath the tee is taken to be a ByteArrayOutputStream, so the whole
            // written output is decoded at once.
            return new String(((ByteArrayOutputStream)os).toByteArray(), cs);
        }
        // A writer-based result is read as the toString of the innermost writer behind the tee.
        return TeeWriter.getUltimateWriter(_result.getWriter()).toString();
    }

    protected String recordedXml() throws Exception
    {
        // A handler without a stylesheet copies the replayed events straight to the StringWriter,
        // indented by two spaces through the Apache indent-amount property.
        TransformerHandler th = ((SAXTransformerFactory)SAXTransformerFactory.newInstance())
            .newTransformerHandler();
        th.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
        th.getTransformer().setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        StringWriter sw = new StringWriter();
        th.setResult(new StreamResult(sw));
        _recorder.replay(th);
        return sw.toString();
    }

    public Composite getControl(Composite parent)
    {
        _panel = new Composite(parent, SWT.NONE);
        _panel.setLayout(new GridLayout(3, false));

        new Label(_panel, SWT.NONE).setText(GuiMessages.DocumentViewPanel_ShowAs);
        final Combo combo = new Combo(_panel, SWT.READ_ONLY);
        combo.setItems(_formNames.toArray(new String[0]));
        Button save = new Button(_panel, SWT.PUSH);
        save.setText(GuiMessages.DocumentViewPanel_SaveResults);
        save.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        save.addListener(SWT.Selection, e -> doSave(_currentForm));

        _truncatedLabel = new Label(_panel, SWT.NONE);
        _truncatedLabel.setText(GuiMessages.DocumentViewPanel_ShowingFirst);
        _truncatedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        _text = new Text(_panel, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        _text.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gd.widthHint = 700;
        gd.heightHint = 400;
        _text.setLayoutData(gd);

        combo.addListener(SWT.Selection, e -> showForm(combo.getSelectionIndex()));
        // With no forms the combo and save button are disabled and an empty text is shown, so
        // showForm is never called with a bad index.
        if (_formNames.isEmpty()) {
            combo.setEnabled(false);
            save.setEnabled(false);
            showText("");
        }
        else {
            combo.select(0);
            showForm(0);
        }
        return _panel;
    }

    protected void showForm(int i)
    {
        _currentForm = i;
        String text = getFormText(i);
        showText(text != null ? text : GuiMessages.DocumentViewPanel_ShowFailed);
    }

    protected void showText(String text)
    {
        // For example, with _maxOutput 1000 a 2500-character text shows its first 1000 characters
        // and the label; with _maxOutput 0 nothing is cut.
        boolean truncated = _maxOutput > 0 && text.length() > _maxOutput;
        if (truncated) {
            text = text.substring(0, _maxOutput);
        }
        ((GridData)_truncatedLabel.getLayoutData()).exclude = !truncated;
        _truncatedLabel.setVisible(truncated);
        _text.setText(text);
        _testShownText = text;
        _panel.layout();
    }

    @Override
    protected void saveToFile(File outputFile, int info) throws IOException
    {
        // The result's raw bytes are written unchanged, keeping the representation's encoding;
        // other forms are written as UTF-8, and a form whose text failed to build writes nothing.
        if (info == 0 && _result != null && _result.getOutputStream() != null) {
            Files.write(outputFile.toPath(), ((ByteArrayOutputStream)TeeOutputStream
                .getUltimateOutputStream(_result.getOutputStream())).toByteArray());
            return;
        }
        String text = getFormText(info);
        if (text != null) {
            Files.write(outputFile.toPath(), text.getBytes("UTF-8"));
        }
    }

    @Override
    protected String getFilename()
    {
        // For example, a structure named Orders gives "Orders.txt" for the result form and
        // "Orders.xml" for the recorded XML.
        return (_struct != null ? _struct.getName() : "output") + (_currentForm == 0 && _result != null ? ".txt" : ".xml");
    }

    @Override
    protected String getSaveTitle()
    {
        return GuiMessages.DocumentViewPanel_SaveResults;
    }

    public void dispose()
    {
        // Only the cached texts are dropped here; the widgets belong to the parent composite.
        _formTexts.clear();
    }

    public void setDialog(CompositeDialog dialog)
    {
    }
}
