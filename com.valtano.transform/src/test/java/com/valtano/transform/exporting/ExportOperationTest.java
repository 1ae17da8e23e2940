/*
 * Runs FileSystemExportOperation on one DSQL map, a proxy IFile with JSON content, using an
 * exporter whose file contents come from DsqlMapCsvGenerator. The operation runs four times into
 * the same folder. The first run has no file there yet; the next three find an existing file and
 * get NO, YES and CANCEL from the overwrite query. The query records each path it is asked about,
 * so the test can check when it was asked.
 */
package com.valtano.transform.exporting;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.dsql.map.services.exporter.DsqlMapCsvGenerator;

import com.valtano.gui.eclipse.FileSystemExportOperation;
import com.valtano.transform.runtime.monitor.StandardProgressMonitor;

/** A DSQL map exported to CSV by the export operation, which asks before replacing a file. */
class ExportOperationTest {

    static IFile file(String path, String content) {
        org.eclipse.core.runtime.Path p = new org.eclipse.core.runtime.Path(path);
        // Only getName, getFullPath and getContents are answered; getContents opens a new stream
        // on each call, and all other methods return null.
        return (IFile)Proxy.newProxyInstance(IFile.class.getClassLoader(), new Class<?>[] { IFile.class },
            (proxy, m, args) -> switch (m.getName()) {
                case "getName" -> p.lastSegment();
                case "getFullPath" -> p;
                case "getContents" -> new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
                default -> null;
            });
    }

    @Test
    void dsqlMapIsExportedAndReplacedOnlyAfterTheQuestion(@TempDir Path dir) throws Exception {
        IFile map = file("/P/Maps/sub/orders.dsqlmap",
            "{\"output\":\"Structures/invoice.xml\",\"mappings\":[{\"output\":\"/invoice/@no\",\"expression\":\"$.id, 1\"}]}");
        List<String> asked = new ArrayList<>();
        String[] answer = { IOverwriteQuery.NO };
        // The answer sits in a one-element array so the query lambda reads whatever value the test
        // puts there between runs.
        FileSystemExportOperation op = new FileSystemExportOperation(null, List.of(map), dir.toString(), p -> {
            asked.add(p);
            return answer[0];
        }) {
            // The file name becomes orders.csv; the folders of the written path follow the map's
            // full path, as the expected P/Maps/sub/orders.csv shows.
            protected String fixFilePath(IFile f) {
                return "orders.csv";
            }
        };
        op.setExporter(new FileSystemExporterSubclass() {
            protected InputStream getFileContents(IFile f, IPath destinationPath) throws java.io.IOException,
                org.eclipse.core.runtime.CoreException {
                // Generates the CSV into a string with no progress monitor and hands it back as
                // UTF-8 bytes.
                StringWriter sw = new StringWriter();
                new DsqlMapCsvGenerator().generate(f, StandardProgressMonitor.convert(null), sw, null);
                return new ByteArrayInputStream(sw.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        op.run(null);
        Path csv = dir.resolve("P/Maps/sub/orders.csv");
        // Lines end in CRLF, and the expression is quoted because it contains a comma.
        String expected = "Path,Expression\r\n/invoice/@no,\"$.id, 1\"\r\n";
        assertEquals(expected, Files.readString(csv));
        assertTrue(asked.isEmpty());

        Files.writeString(csv, "old");
        op.run(null);
        // With the old file present the query is asked once, with the CSV's full path, and NO
        // leaves the old text untouched.
        assertEquals(List.of(csv.toString()), asked);
        assertEquals("old", Files.readString(csv));
        answer[0] = IOverwriteQuery.YES;
        op.run(null);
        assertEquals(expected, Files.readString(csv));
        answer[0] = IOverwriteQuery.CANCEL;
        // CANCEL ends the run with InterruptedException, and the operation's status still reports
        // OK afterwards.
        assertThrows(InterruptedException.class, () -> op.run(null));
        assertTrue(op.getStatus().isOK());
    }
}
