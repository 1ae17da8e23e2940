/*
 * Saves a small structure to a file with NodeXml, runs Gxml100Crack on that file as a separate
 * Java program, and compares everything it prints. A second run with no argument checks the usage
 * message. The helper that starts the program also fails the test on any non-zero exit code.
 */
package com.valtano.transform.rep;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.NodeXml;
import com.valtano.transform.editor.Gxml100Crack;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

/** editor/Gxml100Crack run as a program on a structure file written as the program saves it. */
class Gxml100CrackTest {

    /**
     * Starts a new JVM from the running Java home and class path, so the program sees the same
     * classes as the test.
     */
    static String run(String... args) throws Exception {
        // The four fixed slots are the java binary, -cp, the class path and the main class; the
        // program arguments follow them.
        String[] cmd = new String[4 + args.length];
        cmd[0] = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = Gxml100Crack.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Standard error is merged into the output so that error messages show up in the compared
        // text.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waiting; otherwise a full pipe could stop the program from
        // exiting.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The output is the assertion message, so a failing run shows what the program printed.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void printsTheElementsOfASavedStructure(@TempDir Path dir) throws Exception {
        // Only the struct types are registered, since the structure needs nothing else.
        AppRuntimeImpl runtime = new AppRuntimeImpl(null, null);
        StructTypes.addTypes(runtime, runtime.getNodeTypeManager());
        StructNodeImpl struct = (StructNodeImpl)runtime.getType(150).createNode();
        struct.setName("Orders");
        ElemNode root = (ElemNode)runtime.getType(167).createNode();
        root.setName("order");
        // Group type 1 prints as group=sequence.
        root.setGroupType(1);
        struct.setRootElem(root);
        ElemNode line = (ElemNode)runtime.getType(167).createNode();
        line.setName("line");
        line.setOccurMinTimes(0);
        // A maximum of -1 prints as "occurs 0..*".
        line.setOccurMaxTimes(-1);
        root.addChild(-1, line);
        ElemNode qty = (ElemNode)runtime.getType(167).createNode();
        qty.setName("qty");
        // Element type 1 prints as attribute, while data type 3 prints as the bare number.
        qty.setElemType(1);
        qty.setDataType(3);
        line.addChild(-1, qty);
        // Representation type 172 prints as "Representation XML".
        struct.addRep(172, null);
        struct.addDocRef(1, root, "/p/Sample Data/a.xml");
        File file = dir.resolve("Orders.xml").toFile();
        Files.write(file.toPath(), NodeXml.toBytes(struct));

        String out = run(file.getPath());
        // Each nesting level indents by two spaces; the trailing empty string gives the last line
        // its separator.
        assertEquals(String.join(System.lineSeparator(), "Structure Orders", "Representation XML",
                                 "order element group=sequence occurs 1..1", "  line element occurs 0..*",
                                 "    qty attribute type=3 occurs 1..1", ""),
                     out);
    }

    @Test
    void printsItsUsageWithoutArgument() throws Exception {
        // With no argument the program prints only this line and still exits with 0, which run
        // checks.
        assertEquals("Please specify the gXML version 100 file" + System.lineSeparator(), run());
    }
}
