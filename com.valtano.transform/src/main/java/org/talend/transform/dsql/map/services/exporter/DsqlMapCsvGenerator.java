package org.talend.transform.dsql.map.services.exporter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtano.base.AppEditor;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BasePlugin;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.talend.transform.common.monitor.ProgressMonitor;

/**
 * Writes the CSV listing of a DSQL map: "Path,Expression", one row per element of the map's
 * output structure (depth first, attributes with '@') with the DSQL expression mapped to it, then
 * the mapped paths the structure does not have. Without the output structure, the mappings in
 * file order. A DSQL map file is JSON: {"input": structure file, "output": structure file (paths
 * in the project), "mappings": [{"output": "/root/elem", "expression": "..."}, ...]}.
 */
public class DsqlMapCsvGenerator
{
    public void generate(IFile file, ProgressMonitor monitor, Writer out, IProject project) throws IOException, CoreException
    {
        monitor.beginTask("Exporting " + file.getName(), 2);
        JsonNode map;
        try (InputStream in = file.getContents()) {
            map = new ObjectMapper().readTree(in);
        }
        Map<String, String> exprs = new LinkedHashMap<>();
        for (JsonNode m : map.path("mappings"))
            exprs.put(m.path("output").asText(), m.path("expression").asText());
        monitor.worked(1);

        CSVPrinter csv = new CSVPrinter(out, CSVFormat.DEFAULT);
        csv.printRecord("Path", "Expression");
        StructNode output = findStruct(project != null ? project : file.getProject(), map.path("output").asText(null));
        if (output != null && output.getRootElem() != null)
            writeElem(csv, output.getRootElem(), "", exprs);
        for (Map.Entry<String, String> e : exprs.entrySet())
            csv.printRecord(e.getKey(), e.getValue());
        csv.flush();
        monitor.worked(1);
        monitor.done();
    }

    /** Rows of elem and its descendants; the expressions written are taken out of exprs. */
    protected void writeElem(CSVPrinter csv, ElemNode elem, String parentPath, Map<String, String> exprs) throws IOException
    {
        String path = parentPath + (elem.getElemType() == 1 ? "/@" : "/") + elem.getName();
        String expr = exprs.remove(path);
        csv.printRecord(path, expr == null ? "" : expr);
        for (int i = 0; i < elem.getChildCount(); i++)
            writeElem(csv, (ElemNode)elem.getChildAt(i), path, exprs);
    }

    /** The structure of the file at path in project; null when there is none. */
    protected StructNode findStruct(IProject project, String path)
    {
        AppEditor editor = BasePlugin.getAppEditor();
        if (path == null || project == null || editor == null || editor.getRuntime() == null)
            return null;
        IFile file = project.getFile(path);
        BaseMainNode node = file.exists() ? editor.getRuntime().findMainNode(file) : null;
        return node instanceof StructNode ? (StructNode)node : null;
    }
}
