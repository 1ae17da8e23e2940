package com.valtano.transform.rep.csv;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.InputSource;

import com.valtano.base.BaseNodeImpl;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.importing.ImporterType;
import com.valtano.transform.importing.StructImporter;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

/**
 * "csv": a structure with a CSV representation from a CSV file: the root holds a repeating record
 * whose children are the columns, named from the header line (or column1, column2 ... when the
 * representation says to generate the header), typed from the values of the first records. The
 * representation the wizard shows is the importer's own; its delimiter is guessed from the file, and
 * it skips the header line when reading unless the header is generated.
 */
public class CsvImporter extends StructImporter
{
    public static final int REP_TYPE    = 183;
    /** Records read to infer the column types. */
    public static final int SAMPLE_ROWS = 100;

    protected CsvRepNode    _rep;

    public CsvImporter(ImporterType type, EditorApi editorApi)
    {
        super(type, editorApi);
    }

    /** The representation the import will give, shown on the wizard's representation page. */
    public CsvRepNode getRepNode()
    {
        if (_rep == null) {
            _rep = (CsvRepNode)getRuntime().getType(REP_TYPE).createNode();
            _rep.setName(getRuntime().getType(REP_TYPE).getName());
            _rep.setEncoding(_encoding);
        }
        return _rep;
    }

    public void wizardSetupDone()
    {
        super.wizardSetupDone();
        if (_wizard != null)
            _wizard.setRepNode(getRepNode());
    }

    public boolean sourceCommitted(InputSource source)
    {
        if (!super.sourceCommitted(source))
            return false;
        try (BufferedReader r = reader()) {
            getRepNode().setDelimiter(guessDelimiter(r.readLine()));
            getRepNode().setSkipHeaderReading(!getRepNode().isGenerateDefaultHeader());
        }
        catch (IOException e) {
            showError(e.getMessage(), e);
            return false;
        }
        return true;
    }

    protected BufferedReader reader() throws IOException
    {
        String enc = getRepNode().getEncoding() != null ? getRepNode().getEncoding() : _encoding;
        return new BufferedReader(new InputStreamReader(new FileInputStream(getSourceFile()), enc));
    }

    /** The one of , ; tab | that comes most often (outside quotes) in line. */
    public static String guessDelimiter(String line)
    {
        String best = ",";
        int bestCount = 0;
        for (String d : new String[] { ",", ";", "\t", "|" }) {
            int n = split(line == null ? "" : line, d.charAt(0), '"').size() - 1;
            if (n > bestCount) {
                best = d;
                bestCount = n;
            }
        }
        return best.equals("\t") ? "\\t" : best;
    }

    /** The fields of a CSV line (quotes removed, doubled quotes kept once). */
    public static List<String> split(String line, char delim, char quote)
    {
        List<String> fields = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == quote && quoted && i + 1 < line.length() && line.charAt(i + 1) == quote)
                sb.append(line.charAt(++i));
            else if (c == quote)
                quoted = !quoted;
            else if (c == delim && !quoted) {
                fields.add(sb.toString());
                sb.setLength(0);
            }
            else
                sb.append(c);
        }
        fields.add(sb.toString());
        return fields;
    }

    protected void doImport(IProgressMonitor monitor) throws Exception
    {
        CsvRepNode rep = getRepNode();
        String d = rep.getDelimiter() == null || rep.getDelimiter().isEmpty() ? "," : rep.getDelimiter();
        char delim = d.equals("\\t") ? '\t' : d.charAt(0);
        char quote = rep.getQuoteCharacter() == null || rep.getQuoteCharacter().isEmpty() ? 0 : rep.getQuoteCharacter().charAt(0);
        List<List<String>> rows = new ArrayList<>();
        try (BufferedReader r = reader()) {
            String line;
            while (rows.size() <= SAMPLE_ROWS && (line = r.readLine()) != null) {
                if (!line.trim().isEmpty())
                    rows.add(split(line, delim, quote));
            }
        }
        if (rows.isEmpty())
            throw new ImportException("The file holds no CSV record.");
        List<String> header = rows.get(0);
        if (rep.isGenerateDefaultHeader())
            header = new ArrayList<>();
        else
            rows.remove(0);
        int columns = header.size();
        for (List<String> row : rows)
            columns = Math.max(columns, row.size());

        ElemNode root = newElem(null, getNodeName(), E_ELEMENT, Types.NONE);
        ElemNode record = newElem(root, "record", E_ELEMENT, Types.NONE);
        record.setOccurMinTimes(0);
        record.setOccurMaxTimes(-1);
        List<ElemNode> cols = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            String name = i < header.size() && !header.get(i).trim().isEmpty() ? header.get(i).trim() : "column" + (i + 1);
            if (record.findChildByName(cleanName(name)) != null)
                name = name + "_" + (i + 1);
            ElemNode col = newElem(record, name, E_ELEMENT, Types.NONE);
            if (!col.getName().equals(name))
                col.setXpathName(name);
            cols.add(col);
        }
        for (List<String> row : rows) {
            for (int i = 0; i < cols.size(); i++) {
                if (i < row.size() && !row.get(i).trim().isEmpty())
                    sampleValue(cols.get(i), row.get(i));
                else
                    cols.get(i).setOccurMinTimes(0);
            }
        }
        sampleFinish(root);
        StructNode struct = createStruct(getNodePath(), getNodeName(), root, REP_TYPE);
        copyProperties(rep, struct.getRepByType(REP_TYPE));
        addSample(struct);
        nodeCreated(struct);
    }

    /** Copies the representation properties (those below BaseNodeImpl) from one node to another. */
    public static void copyProperties(Object from, Object to) throws Exception
    {
        for (PropertyDescriptor pd : Introspector.getBeanInfo(from.getClass(), BaseNodeImpl.class).getPropertyDescriptors()) {
            if (pd.getReadMethod() != null && pd.getWriteMethod() != null)
                pd.getWriteMethod().invoke(to, pd.getReadMethod().invoke(from));
        }
    }
}
