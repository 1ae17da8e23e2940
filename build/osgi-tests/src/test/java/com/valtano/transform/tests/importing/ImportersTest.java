/*
 * Drives each importer as its wizard does. The importer is made by short name from
 * ImporterTypeFactory, given a source and a target path under the project, then run. The
 * structures it wrote are looked up by workspace path and their elements checked. Inputs are
 * written to a JUnit temporary folder. Some tests instead start a helper program from stubs/ on a
 * free local port, or connect to the PostgreSQL or MariaDB database named by environment
 * variables. A listener collects every created node path so tests can count what an import made.
 * setUp and tearDown share the project, runtime, factory and listener, and tearDown also ends any
 * helper process.
 */
package com.valtano.transform.tests.importing;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.transform.parser.xsd.XsdFolderHandlerType;
import org.xml.sax.InputSource;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.BaseMainNode;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.ICreatedNodePathListener;
import com.valtano.base.NodeXml;
import com.valtano.base.ResourceHelper;
import com.valtano.transform.EditorApi;
import com.valtano.transform.TransformPlugin;
import com.valtano.transform.Types;
import com.valtano.transform.db.DatabaseNode;
import com.valtano.transform.db.DatabaseNodeImpl;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.importing.Importer;
import com.valtano.transform.importing.ImporterTypeFactory;
import com.valtano.transform.rep.avro.ConfluentAvroSchemaImporter;
import com.valtano.transform.rep.cobol.CobolImporter;
import com.valtano.transform.rep.csv.CsvImporter;
import com.valtano.transform.rep.csv.CsvRepNode;
import com.valtano.transform.rep.db.DatabaseImporter;
import com.valtano.transform.rep.db.StudioDatabaseImporter;
import com.valtano.transform.rep.edi.EdiRepNode;
import com.valtano.transform.rep.json.JsonSchemaImporter;
import com.valtano.transform.rep.idocs.SapIDocsConnPropsPreference;
import com.valtano.transform.rep.idocs.SapIDocsImporter;
import com.valtano.transform.rep.idocs.SapIDocsMetaProvider;
import com.valtano.transform.rep.idocs.SapIDocsRepNode;
import com.valtano.transform.rep.xml.XsdImporter;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.tests.struct.StructModelTest;

/**
 * The importers read small inputs written here (or ask the stand-ins of stubs/, started here, and
 * the PostgreSQL of the test setup) and create the structures they should.
 */
public class ImportersTest {

    /**
     * JUnit injects a fresh temporary folder for each test; write puts the inputs there.
     */
    @TempDir
    Path dir;
    IProject project;
    StructModelTest.Editor editor;
    RuntimeEngineInternal runtime;
    ImporterTypeFactory factory;
    EditorApi api;
    /**
     * Filled by the listener below; as a set, a path reported twice counts once. JUnit makes a new
     * instance per test by default, so each test starts empty.
     */
    final Set<String> created = new HashSet<>();
    final ICreatedNodePathListener listener = new ICreatedNodePathListener() {
        // getNodePaths hands out this same live set, not a copy.
        public void addNewCreatedNodePath(String path) { created.add(path); }
        public Set<String> getNodePaths() { return created; }
    };

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("importTest");
        if (!project.exists())
            project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        editor = new StructModelTest.Editor();
        runtime = RuntimeFactoryInternal.createRuntime(editor, 0);
        // This EditorApi is passed to every importer the factory creates.
        api = new EditorApi(runtime, editor);
        factory = new ImporterTypeFactory(runtime);
        // Registered through a static accessor, so the listener outlives the test unless tearDown
        // removes it.
        BaseTypeNode.getMainNodeListener().addCreatedNodePathListener(listener);
    }

    @AfterEach
    void tearDown() throws Exception {
        // stub is set only by startStub; destroying it here ends the helper even when the test
        // failed.
        if (stub != null)
            stub.destroy();
        BaseTypeNode.getMainNodeListener().removeCreatedNodePathListener(listener);
        project.delete(true, null);
    }

    File write(String name, String text) throws Exception {
        // Writes UTF-8 text into the temporary folder, replacing any file of that name, and
        // returns it as a File.
        return Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8).toFile();
    }

    Importer importer(String shortName) {
        // The importer is created with the shared EditorApi; the second argument is null.
        return factory.getImporterType(shortName).createImporter(api, null);
    }

    /**
     * Runs imp on file into target (under the project: a folder, or a node file as a node page gives
     * it: folder/name.xml) as the wizard does; fails if the source is refused.
     */
    Importer run(Importer imp, File file, String target) throws Exception {
        // A null file skips the source commit, for importers whose source was committed or chosen
        // earlier. A refusal fails with the editor's collected errors as the message.
        if (file != null)
            assertTrue(imp.sourceCommitted(new InputSource(file.getPath())), editor.errors.toString());
        IPath path = new org.eclipse.core.runtime.Path("/importTest/" + target);
        // Example: Structures/orders.xml gives the folder /importTest/Structures and the name
        // orders.xml. Plain Structures gives that folder and a null name, leaving the name to the
        // importer.
        if (target.endsWith(".xml"))
            imp.nodePathCommitted(path.removeLastSegments(1), path.lastSegment());
        else
            imp.nodePathCommitted(path, null);
        // Runs in the calling thread with a monitor that reports nothing; the importer is returned
        // for status checks.
        imp.run(new NullProgressMonitor());
        return imp;
    }

    StructNode struct(String path) {
        // Gives null when no node exists at that path, which tests use to assert that nothing was
        // written.
        return (StructNode)runtime.findMainNodeFullPath("/importTest/" + path);
    }

    ElemNode elem(StructNode s, String path) {
        // Element paths start at the root element's name, as in order/line/note.
        return s.findElem(path);
    }

    @Test
    void xsdGivesAStructurePerGlobalElementInNamespaceFolders() throws Exception {
        // address.xsd defines the Address type and a global note element in urn:adr. po.xsd
        // imports it, so one import yields structures in both namespaces.
        write("address.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:adr'>"
            + "<xs:complexType name='Address'><xs:sequence><xs:element name='zip' type='xs:decimal'/></xs:sequence></xs:complexType>"
            + "<xs:element name='note' type='xs:string'/></xs:schema>");
        File po = write("po.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:po='urn:po' xmlns:adr='urn:adr'"
            + " targetNamespace='urn:po'><xs:import namespace='urn:adr' schemaLocation='address.xsd'/>"
            + "<xs:element name='order'><xs:complexType><xs:sequence><xs:element name='shipTo' type='adr:Address'/>"
            + "<xs:element name='item' maxOccurs='unbounded' minOccurs='0'><xs:complexType><xs:sequence>"
            + "<xs:element name='qty' type='xs:int'/></xs:sequence><xs:attribute name='sku' type='xs:string' use='required'/>"
            + "</xs:complexType></xs:element></xs:sequence></xs:complexType></xs:element>"
            + "<xs:element name='comment' type='xs:string'/></xs:schema>");
        // Only po.xsd is named; address.xsd is reached through its schemaLocation in the same
        // folder.
        Importer imp = run(importer("xsd"), po, "Structures");
        assertTrue(imp.getIStatus().isOK(), imp.getIStatus().getMessage());
        // Each global element becomes a structure in a folder per namespace: order and comment
        // under po, note under adr.
        StructNode order = struct("Structures/po/order");
        assertEquals(172, order.getEffectiveRep().getTypeNumber());
        assertEquals(Types.DECIMAL, elem(order, "order/shipTo/zip").getDataType());
        assertEquals(-1, elem(order, "order/item").getOccurMaxTimes());
        assertEquals(0, elem(order, "order/item").getOccurMinTimes());
        // sku, an attribute of item, is found at an element path; its element type is compared
        // with 1 as it stands.
        assertEquals(1, elem(order, "order/item/sku").getElemType());
        assertNotNull(struct("Structures/po/comment"));
        assertNotNull(struct("Structures/adr/note"));
        assertEquals("urn:po", elem(order, "order").getNamespaceNode().getNamespaceUri());
        assertEquals("urn:adr", struct("Structures/adr/note").getRootElem().getNamespaceNode().getNamespaceUri());
        assertNull(elem(order, "order/item").getNamespaceNode()); // local, unqualified
        assertEquals(4, created.size()); // and the namespace container Namespaces/po
        assertEquals(List.of("com", "example", "po"), XsdFolderHandlerType.TREE.getFolders("http://example.com/po", "p"));
    }

    @Test
    void wsdlGivesTheElementsOfItsSchemas() throws Exception {
        // The schema sits inside the WSDL's types element; its two global elements become
        // Structures/GetPrice and Structures/Price.
        File wsdl = write("svc.wsdl", "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<types><xs:schema><xs:element name='GetPrice'><xs:complexType><xs:sequence>"
            + "<xs:element name='symbol' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
            + "<xs:element name='Price' type='xs:double'/></xs:schema></types></definitions>");
        // The wsdl short name yields an XsdImporter, as the cast shows.
        XsdImporter imp = (XsdImporter)importer("wsdl");
        run(imp, wsdl, "Structures");
        assertEquals(Types.STRING, elem(struct("Structures/GetPrice"), "GetPrice/symbol").getDataType());
        assertEquals(Types.DOUBLE, struct("Structures/Price").getRootElem().getDataType());
    }

    @Test
    void xmlSampleInfersRepetitionOptionalityAndTypes() throws Exception {
        // Two line elements make line repeat. note occurs in one line only, so its minimum is 0,
        // while qty occurs in both, minimum 1. The prices 1.5 and 2 give DECIMAL, the date value
        // gives DATE, and the id attribute has element type 1.
        File xml = write("order.xml", "<order id='1'><line sku='a'><qty>2</qty><price>1.5</price></line>"
            + "<line sku='b'><qty>1</qty><price>2</price><note>x</note></line><date>2024-01-31</date></order>");
        // The target ends in .xml, so the structure takes the page's name orders rather than the
        // file's name order.
        run(importer("xmlSample"), xml, "Structures/orders.xml");
        StructNode s = struct("Structures/orders");
        assertEquals(-1, elem(s, "order/line").getOccurMaxTimes());
        assertEquals(0, elem(s, "order/line/note").getOccurMinTimes());
        assertEquals(1, elem(s, "order/line/qty").getOccurMinTimes());
        assertEquals(Types.DECIMAL, elem(s, "order/line/price").getDataType());
        assertEquals(Types.DATE, elem(s, "order/date").getDataType());
        assertEquals(1, elem(s, "order/id").getElemType());
        // The sample stays attached as a document reference of the structure, and a copy is kept
        // under Sample Data in a folder named after the structure.
        assertNotNull(s.getDocRef(1, s.getRootElem()));
        assertTrue(project.getFile("Sample Data/orders/order.xml").exists());
    }

    @Test
    void xmlSampleLeafWithOnlyNamespaceDeclarationsHoldsItsValue() throws Exception {
        // b carries only a namespace declaration; it stays a leaf holding 1, typed INTEGER, with
        // no separate text child.
        run(importer("xmlSample"), write("ns.xml", "<a><b xmlns:p='urn:p'>1</b></a>"), "Structures/ns.xml");
        assertNull(elem(struct("Structures/ns"), "a/b/text"));
        assertEquals(Types.INTEGER, elem(struct("Structures/ns"), "a/b").getDataType());
    }

    @Test
    void jsonSampleAndSchema() throws Exception {
        // The key first name holds a space, which no XML name may contain: the element becomes
        // first_name and keeps the key as its XPath name. The array lines repeats, and qty,
        // present in one object only, is optional. root names the top element.
        File json = write("o.json", "{\"id\":1,\"lines\":[{\"sku\":\"a\"},{\"sku\":\"b\",\"qty\":3}],\"first name\":\"x\"}");
        // No .xml target, so the structure is named o after the file.
        run(importer("jsonSample"), json, "Structures");
        StructNode s = struct("Structures/o");
        assertEquals(177, s.getEffectiveRep().getTypeNumber());
        assertEquals(-1, elem(s, "root/lines").getOccurMaxTimes());
        assertEquals(0, elem(s, "root/lines/qty").getOccurMinTimes());
        assertEquals("first name", elem(s, "root/first_name").getXpathName());

        // The title P names the root. The required id gets minimum 1, the array tags repeats, and
        // pay's oneOf yields group type 3 with Card expanded through its $ref.
        File schema = write("p.json", "{\"title\":\"P\",\"type\":\"object\",\"required\":[\"id\"],\"properties\":{"
            + "\"id\":{\"type\":\"integer\"},\"tags\":{\"type\":\"array\",\"items\":{\"type\":\"string\"}},"
            + "\"pay\":{\"oneOf\":[{\"type\":\"string\",\"title\":\"cash\"},{\"$ref\":\"#/definitions/Card\"}]}},"
            + "\"definitions\":{\"Card\":{\"type\":\"object\",\"properties\":{\"no\":{\"type\":\"string\"}}}}}");
        run(importer("jsonSchema"), schema, "Structures");
        StructNode p = struct("Structures/p");
        assertEquals(1, elem(p, "P/id").getOccurMinTimes());
        assertEquals(-1, elem(p, "P/tags").getOccurMaxTimes());
        assertEquals(3, elem(p, "P/pay").getGroupType());
        assertNotNull(elem(p, "P/pay/Card/no"));
    }

    @Test
    void jsonSchemaLeavesTheBlacklistedRefsOfTheRepresentationsPageUnexpanded() throws Exception {
        // Two refs, one per line, go into the preference before the import reads it; finally
        // restores the default for later tests.
        TransformPlugin.getDefault().getPreferenceStore().setValue(JsonSchemaImporter.BLACKLIST_PREF, "#/definitions/Big\n#/x");
        try {
            File schema = write("b.json", "{\"title\":\"B\",\"type\":\"object\",\"properties\":{"
                + "\"big\":{\"$ref\":\"#/definitions/Big\"},\"small\":{\"$ref\":\"#/definitions/Small\"}},\"definitions\":{"
                + "\"Big\":{\"properties\":{\"x\":{\"type\":\"string\"}}},\"Small\":{\"properties\":{\"y\":{\"type\":\"string\"}}}}}");
            run(importer("jsonSchema"), schema, "Structures");
            StructNode b = struct("Structures/b");
            // Big is listed, so big stays a string leaf without its x child, while Small is
            // expanded and y appears.
            assertNull(elem(b, "B/big/x"));
            assertEquals(Types.STRING, elem(b, "B/big").getDataType());
            assertNotNull(elem(b, "B/small/y"));
        }
        finally {
            TransformPlugin.getDefault().getPreferenceStore().setToDefault(JsonSchemaImporter.BLACKLIST_PREF);
        }
    }

    @Test
    void csvColumnsFromTheHeaderWithTheGuessedDelimiter() throws Exception {
        // The delimiter ; is guessed from the text, and the quoted a;b stays one field. price is
        // empty in the last record, so it is optional; ids 1 and 2 give INTEGER.
        File csv = write("items.csv", "id;name;price\n1;\"a;b\";1.5\n2;c;\n");
        CsvImporter imp = (CsvImporter)importer("csv");
        // Committing the source fills the importer's representation node before run.
        assertTrue(imp.sourceCommitted(new InputSource(csv.getPath())));
        assertTrue(imp.getRepNode().isSkipHeaderReading()); // the representation page shows what is saved
        // run commits the same source again, since a file is given.
        run(imp, csv, "Structures");
        StructNode s = struct("Structures/items");
        CsvRepNode rep = (CsvRepNode)s.getEffectiveRep();
        assertEquals(";", rep.getDelimiter());
        assertTrue(rep.isSkipHeaderReading());
        assertEquals(-1, elem(s, "items/record").getOccurMaxTimes());
        assertEquals(Types.INTEGER, elem(s, "items/record/id").getDataType());
        assertEquals(0, elem(s, "items/record/price").getOccurMinTimes());
    }

    @Test
    void csvColumnsMissingFromShortRecordsAreOptional() throws Exception {
        // The second record has no name field, so name becomes optional.
        run(importer("csv"), write("short.csv", "id,name\n1,a\n2\n"), "Structures");
        assertEquals(0, elem(struct("Structures/short"), "short/record/name").getOccurMinTimes());
    }

    @Test
    void cobolRecordsChosenFromACopybook() throws Exception {
        // Two 01-level records, CUST and ORD. BAL is a signed packed number with two decimals, ALT
        // redefines it, and PHONE occurs 3 times.
        File cpy = write("cust.cpy", "      * customers\n       01  CUST.\n           05  ID      PIC 9(6).\n"
            + "           05  BAL     PIC S9(5)V99 COMP-3.\n           05  ALT REDEFINES BAL PIC X(4).\n"
            + "           05  PHONE   PIC X(12) OCCURS 3 TIMES.\n           05  COMPANY-NAME PIC X(10).\n       01  ORD.\n           05  NO  PIC 9(8) COMP.\n");
        CobolImporter imp = (CobolImporter)importer("cobol");
        // The source is committed here to list the records, so run later gets a null file and does
        // not commit again.
        assertTrue(imp.sourceCommitted(new InputSource(cpy.getPath())));
        assertEquals(List.of("CUST", "ORD"), imp.getRecordList());
        // Only CUST is chosen, so ORD gets no structure.
        imp.addRecordToImport("CUST");
        run(imp, null, "Structures");
        StructNode s = struct("Structures/CUST");
        assertNull(struct("Structures/ORD"));
        assertEquals("IBM037", s.getEffectiveRep().getEncoding());
        ElemNode bal = elem(s, "CUST/BAL");
        assertEquals(Types.DECIMAL, bal.getDataType());
        assertEquals(2, bal.getDecimalPositions());
        // S9(5)V99 has 7 digits plus a sign nibble, 8 nibbles in all, which packed into bytes
        // gives 4.
        assertEquals(4, bal.getMaxSize());
        // The redefining ALT is left out of the structure.
        assertNull(elem(s, "CUST/ALT"));
        assertEquals(3, elem(s, "CUST/PHONE").getOccurMaxTimes());
        assertEquals(10, elem(s, "CUST/COMPANY-NAME").getMaxSize());
    }

    @Test
    void avroAndIDocsAndRegistry() throws Exception {
        // The union with null makes n optional, and the array makes l repeat.
        File avsc = write("o.avsc", "{\"type\":\"record\",\"name\":\"O\",\"fields\":[{\"name\":\"n\",\"type\":[\"null\",\"string\"]},"
            + "{\"name\":\"l\",\"type\":{\"type\":\"array\",\"items\":\"int\"}}]}");
        run(importer("avroSchema"), avsc, "Structures");
        StructNode o = struct("Structures/o");
        assertEquals(0, elem(o, "O/n").getOccurMinTimes());
        assertEquals(-1, elem(o, "O/l").getOccurMaxTimes());
        // as ExporterAvro writes it: the element names Avro refused come back, enum symbols become values
        File shipment = write("ship.avsc", "{\"type\":\"record\",\"name\":\"ship_order\",\"talend.original.name\":\"ship-order\","
            + "\"fields\":[{\"name\":\"ship_to\",\"type\":\"string\",\"talend.original.name\":\"ship-to\"},"
            + "{\"name\":\"mode\",\"type\":{\"type\":\"enum\",\"name\":\"mode\",\"symbols\":[\"AIR\",\"SEA\"]}}]}");
        // The structure takes the file name ship, while its elements take the original names
        // ship-order and ship-to.
        run(importer("avroSchema"), shipment, "Structures");
        StructNode ship = struct("Structures/ship");
        assertEquals(Types.STRING, elem(ship, "ship-order/ship-to").getDataType());
        assertTrue(elem(ship, "ship-order/mode").isEnum());

        // The extension ZORD names the structure and its root, and both the basic type and the
        // extension are kept on the representation.
        File idoc = write("idoc.json", "{\"name\":\"ORDERS05\",\"extension\":\"ZORD\",\"messageType\":\"ORDERS\","
            + "\"segments\":[{\"name\":\"E1EDK01\",\"min\":1,\"max\":1,\"fields\":[{\"name\":\"CURCY\",\"type\":\"CHAR\",\"length\":3}]}]}");
        run(importer("sapIDocsJson"), idoc, "Structures");
        StructNode z = struct("Structures/ZORD");
        SapIDocsRepNode rep = (SapIDocsRepNode)z.getEffectiveRep();
        assertEquals("ORDERS05", rep.getIdoctyp());
        assertEquals("ZORD", rep.getCimtyp());
        assertEquals(3, elem(z, "ZORD/IDOC/E1EDK01/CURCY").getMaxSize());
        // the flat IDoc the reader takes has no attributes: the structure does not require them
        assertEquals(0, elem(z, "ZORD/IDOC/BEGIN").getOccurMinTimes());
        assertEquals(0, elem(z, "ZORD/IDOC/E1EDK01/SEGMENT").getOccurMinTimes());
    }

    @Test
    void ediAndNcpdpGuidelines() throws Exception {
        // BEG01 has length 2 and two codes, BEG02 has usage X, N1 is a loop of at most 200, and
        // N101 is of type N2.
        File gxml = write("x12.gxml", "<guideline standard='X12' version='004010'><message id='850' name='Purchase Order'>"
            + "<segment id='BEG' name='Beginning' usage='M'><element id='BEG01' name='Purpose Code' usage='M' type='ID'"
            + " minLength='2' maxLength='2'><code value='00'/><code value='05'/></element>"
            + "<element id='BEG02' usage='X' type='AN'/></segment>"
            + "<loop id='N1' usage='O' max='200'><segment id='N1' usage='M'><element id='N101' type='N2' usage='O'/></segment></loop>"
            + "</message></guideline>");
        Importer edi = importer("ediGxml");
        EdiRepNode opts = (EdiRepNode)((com.valtano.transform.rep.edi.GxmlImporter)edi).getRepNode();
        // Importing codes turns BEG01's code list into a pattern that 05 matches; ignoring
        // excluded elements drops the X-usage BEG02.
        opts.setImportCodes(true);
        opts.setIgnoreExcluded(true);
        run(edi, gxml, "Structures");
        StructNode po = struct("Structures/850");
        assertEquals(2, ((EdiRepNode)po.getEffectiveRep()).getEdiType());
        ElemNode beg01 = elem(po, "X12_850/BEG/BEG01");
        assertEquals(2, beg01.getMaxSize());
        assertEquals(3, beg01.getEdiElemType());
        assertTrue("05".matches(beg01.getPattern()));
        assertNull(elem(po, "X12_850/BEG/BEG02"));
        assertEquals(200, elem(po, "X12_850/N1").getOccurMaxTimes());
        // The element type N2 gives two decimal positions.
        assertEquals(2, elem(po, "X12_850/N1/N1/N101").getDecimalPositions());
        // an EDIFACT element id is no XML name: named as the roots are
        File d96a = write("d96a.gxml", "<guideline standard='EDIFACT' version='D96A'><message id='ORDERS'><segment id='UNB' usage='M'>"
            + "<composite id='S001' usage='M'><element id='0001' type='AN' usage='M'/></composite></segment></message></guideline>");
        // A new importer; committing its source alone fills its options from the guideline's
        // standard.
        edi = importer("ediGxml");
        assertTrue(edi.sourceCommitted(new InputSource(d96a.getPath())));
        opts = (EdiRepNode)((com.valtano.transform.rep.edi.GxmlImporter)edi).getRepNode();
        assertEquals(1, opts.getEdiType()); // the page shows the standard's type and delimiters
        assertEquals("'", opts.getSegmentDelim());
        opts.setElemDelim("|"); // and what the user sets there is saved
        // The file is null because the source was committed above, so the delimiter set on the
        // options is not reset before the run.
        run(edi, null, "Structures");
        assertNotNull(elem(struct("Structures/ORDERS"), "EDIFACT_ORDERS/UNB/S001/EDIFACT_0001"));
        assertEquals("|", ((EdiRepNode)struct("Structures/ORDERS").getEffectiveRep()).getElemDelim());

        File ncpdp = write("d0.gxml", "<guideline standard='NCPDP' version='D.0'><message id='B1'>"
            + "<segment id='AM01' usage='M'><element id='C4' type='DT' usage='O'/></segment></message></guideline>");
        // NCPDP guidelines have their own importer; the DT type gives DATE.
        run(importer("ncpdpGxml"), ncpdp, "Structures");
        StructNode b1 = struct("Structures/B1");
        assertEquals(176, b1.getEffectiveRep().getTypeNumber());
        assertEquals(Types.DATE, elem(b1, "NCPDP_B1/AM01/C4").getDataType());
    }

    @Test
    void restApiDefinitionFromTheWorkspace() throws Exception {
        // The definition lies inside the workspace, so its source is given as a workspace path
        // rather than a temporary file.
        org.eclipse.core.resources.IFolder samples = project.getFolder("Sample Data");
        if (!samples.exists())
            samples.create(true, true, null);
        samples.getFile("api.json").create(new java.io.ByteArrayInputStream(("{\"openapi\":\"3.0.0\",\"paths\":{\"/pets\":{"
            + "\"post\":{\"operationId\":\"addPet\",\"requestBody\":{\"content\":{\"application/json\":{\"schema\":"
            + "{\"$ref\":\"#/components/schemas/Pet\"}}}},\"responses\":{\"201\":{\"content\":{\"application/json\":"
            + "{\"schema\":{\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"integer\"}}}}}},\"200\":{\"content\":"
            + "{\"application/json\":{\"schema\":{\"type\":\"array\",\"items\":{\"$ref\":\"#/components/schemas/Pet\"}}}}},\"400\":{}}}}},"
            + "\"components\":{\"schemas\":{\"Pet\":{\"type\":\"object\",\"required\":[\"name\"],"
            + "\"properties\":{\"name\":{\"type\":\"string\"}}}}}}").getBytes(StandardCharsets.UTF_8)), true, null);
        Importer imp = importer("restAPIDefinitions");
        // With no source yet, the wizard may not move on.
        assertFalse(imp.approveNextPage());
        assertTrue(imp.sourceCommitted(new InputSource("/importTest/Sample Data/api.json")));
        assertEquals("api", imp.getSuggestedNodeName());
        // Structures/api has no .xml, so it is a folder. The request body and each response with
        // content become structures named from the operation id: addPet_request, addPet_201 and
        // addPet_200. Response 400 has no content, giving three in all.
        run(imp, null, "Structures/api");
        assertEquals(1, elem(struct("Structures/api/addPet_request"), "root/name").getOccurMinTimes());
        assertEquals(Types.INTEGER, elem(struct("Structures/api/addPet_201"), "root/id").getDataType());
        // The 200 response is an array of Pet, so its root repeats.
        assertEquals(-1, struct("Structures/api/addPet_200").getRootElem().getOccurMaxTimes());
        assertEquals(3, created.size());
    }

    @Test
    void exportedStructureComesBackAndWrongFilesAreRefused() throws Exception {
        // Imports a.xml to obtain a structure, then writes its node XML outside the workspace as
        // copy.xml.
        run(importer("xmlSample"), write("a.xml", "<a><b>1</b></a>"), "Structures/a.xml");
        File exported = dir.resolve("copy.xml").toFile();
        Files.write(exported.toPath(), NodeXml.toBytes(struct("Structures/a")));
        // Imported into Structures/sub and named copy after the file; imp is checked and cancelled
        // at the end.
        Importer imp = run(importer("expStruct"), exported, "Structures/sub");
        assertEquals(Types.INTEGER, elem(struct("Structures/sub/copy"), "a/b").getDataType());
        Files.copy(exported.toPath(), Files.createDirectories(dir.resolve("Structures/deep")).resolve("inner.xml"));
        run(importer("expStruct"), dir.resolve("Structures").toFile(), "Structures/all");
        assertNotNull(struct("Structures/all/deep/inner"));

        // The map importer gets a structure file and ends with an ERROR status.
        Importer map = run(importer("expMap"), exported, "Maps");
        assertEquals(IStatus.ERROR, map.getIStatus().getSeverity());
        // An empty file is refused at source commit, leaving exactly one entry in the editor's
        // error list.
        assertFalse(importer("xmlSample").sourceCommitted(new InputSource(write("empty.xml", "").getPath())));
        assertEquals(1, editor.errors.size());

        // Malformed XML passes the source commit but fails the run and leaves no structure.
        Importer bad = run(importer("xmlSample"), write("bad.xml", "<a><b></a>"), "Structures/bad.xml");
        assertEquals(IStatus.ERROR, bad.getIStatus().getSeverity());
        assertNull(struct("Structures/bad"));
        // The first expStruct import still reports OK, and cancelling it afterwards removes the
        // file it wrote.
        assertTrue(imp.getIStatus().isOK());
        imp.cancelled();
        assertFalse(project.getFile("Structures/sub/copy.xml").exists());
    }

    Process stub;

    /**
     * Starts the stand-in stubs/name.java (found above the working directory; the test is skipped
     * without it) in the folder above stubs/ with args after a free port of 127.0.0.1; gives the
     * port once it answers.
     */
    int startStub(String name, String... args) throws Exception {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        // Walks up from the working directory to the first ancestor holding stubs/<name>.java;
        // reaching null skips the test.
        while (dir != null && !new File(dir, "stubs/" + name + ".java").isFile())
            dir = dir.getParentFile();
        Assumptions.assumeTrue(dir != null, "stubs/" + name + ".java not found");
        int port;
        // Binding port 0 gets a free port from the system; the socket is closed so the helper can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The current runtime's java launcher runs the .java source file directly, with the port
        // first and the given args after it.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            new File(dir, "stubs/" + name + ".java").getPath(), Integer.toString(port)));
        cmd.addAll(List.of(args));
        // Started in the folder above stubs/, so relative paths in args resolve there; its output
        // goes to the test's console.
        stub = new ProcessBuilder(cmd).directory(dir).inheritIO().start();
        // Polls up to 300 times, 100 ms apart, about 30 seconds, until a connection is accepted.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return port;
            }
            catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        fail(name + " did not start");
        return 0;
    }

    @Test
    void registrySchemasWithBasicOrBearerAuthentication() throws Exception {
        // The helper serves the schemas of the registry resources folder and is given the accepted
        // basic credentials and bearer token.
        String url = "http://127.0.0.1:" + startStub("SchemaRegistryStub", "build/osgi-tests/src/test/resources/registry",
            "key", "secret", "token");
        ConfluentAvroSchemaImporter imp = (ConfluentAvroSchemaImporter)importer("ConfluentAvroSchema");
        // A wrong password gives a 401 error and leaves the schema list empty.
        imp.fetchSchemas(url, "key", "wrong", null, null, null, new NullProgressMonitor());
        assertTrue(imp.getFetchSchemasException().getMessage().contains("401"));
        assertTrue(imp.getAllSchemas().isEmpty());

        // Bearer authentication with three extra values passed as they stand; it must succeed
        // without an exception.
        imp.fetchSchemas(url, null, null, "pool", "lsrc", "token", new NullProgressMonitor());
        assertNull(imp.getFetchSchemasException());
        imp.fetchSchemas(url, "key", "secret", null, null, null, new NullProgressMonitor());
        // Basic credentials list three schemas, and only the third, orders-value_v2, is imported,
        // creating one node path.
        assertEquals(3, imp.getAllSchemas().size());
        imp.setSelectedSchemas(List.of(imp.getAllSchemas().get(2)));
        run(imp, null, "Structures");
        StructNode s = struct("Structures/orders-value_v2");
        assertEquals(-1, elem(s, "Order/lines").getOccurMaxTimes());
        assertEquals(1, created.size());
    }

    @Test
    void idocTypesFromTheSapSystem() throws Exception {
        int port = startStub("SapIDocStub", "user", "pw", "800");
        SapIDocsImporter imp = (SapIDocsImporter)importer("sapIDocs");
        // Host and port go in one value; the wrong password makes connect fail and leaves a non-OK
        // status.
        imp.getConnectionParms().setSapHost("127.0.0.1:" + port).setSapUser("user").setSapPassword("bad");
        SapIDocsMetaProvider sap = imp.getMetaProvider();
        assertFalse(sap.connect());
        assertFalse(imp.getExecutionStatusInternal().isOK());
        imp.getConnectionParms().setSapPassword("pw");
        assertTrue(sap.connect());
        // as the connection page commits: the password goes to the secure storage, not the plain preferences
        SapIDocsConnPropsPreference prefs = new SapIDocsConnPropsPreference();
        imp.getConnectionParms().copyTo(prefs);
        prefs.save();
        // The plain instance preferences hold no password, yet a new preference object still reads
        // it back.
        assertNull(InstanceScope.INSTANCE.getNode("com.valtano.transform.rep.idocs.preferences").get("sapPassword", null));
        assertEquals("pw", new SapIDocsConnPropsPreference().getSapPassword());
        assertEquals("750", sap.getConnectionRelease());
        // The query name takes a * wildcard; the helper answers with two matches, of which only
        // the first is fetched.
        imp.getQueryParms().setQueryName("ORD*");
        assertTrue(sap.search());
        assertEquals(2, sap.getSearchResults().size());
        sap.setFetchCriteria(List.of(sap.getSearchResults().get(0)));
        assertTrue(sap.fetch(sap.getFetchCriteria(), new SapIDocsMetaProvider.FetchListener() {
            public boolean fetching(SapIDocsMetaProvider.SearchResult r) { return true; }
            public boolean fetched(SapIDocsMetaProvider.SearchResult r) { return true; }
        }));
        run(imp, null, "Structures");
        // The fetched type's E1EDP19 segment repeats at most 99 times.
        assertEquals(99, elem(struct("Structures/ORDERS05"), "ORDERS05/IDOC/E1EDP01/E1EDP19").getOccurMaxTimes());
    }

    static String env(String name, String dflt) {
        // Falls back to the default when the variable is unset or empty.
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    /** A definition of the PostgreSQL of the test setup (.ci/run; see DatabaseNodeTest). */
    DatabaseNodeImpl postgres(DatabaseNode node, String password) {
        // Host, database and user come from environment variables with local defaults; the
        // password is a parameter so a wrong one can be tried.
        DatabaseNodeImpl db = (DatabaseNodeImpl)node;
        db.setName("Shop");
        db.setDatabaseType("postgresql");
        ((DatabaseTypeNode)runtime.getType(240)).setupDatabaseNode(db);
        db.setHostPort(env("TRANSFORM_PG_HOSTPORT", "localhost:5432"));
        db.setDatabaseName(env("TRANSFORM_PG_DB", "transformtest"));
        db.setUserName(env("TRANSFORM_PG_USER", "transform"));
        db.setPassword(password);
        return db;
    }

    @Test
    void chosenTablesBecomeStructures() throws Exception {
        ClassLoader saved = Thread.currentThread().getContextClassLoader();
        // The thread's context class loader is set to this test class's loader for the whole test
        // and restored in finally.
        Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
        DatabaseImporter imp = (DatabaseImporter)importer("database");
        DatabaseNodeImpl db = postgres(imp.getDatabaseNode(), env("TRANSFORM_PG_PASSWORD", "transform"));
        // Both tables are made if missing, and only imp_orders is chosen, so imp_items must get no
        // structure.
        try (Connection c = db.connect(project); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS imp_orders (id INT PRIMARY KEY, note VARCHAR(20))");
            st.execute("CREATE TABLE IF NOT EXISTS imp_items (id INT)");
        }
        try {
            imp.fetchTableList(project);
            assertTrue(db.getAllTables().contains("imp_orders"), imp.getIStatus().getMessage());
            db.addTableToImport("imp_orders");
            run(imp, null, "Structures");
            // The import also writes the database definition Databases/Shop.xml, and tables land
            // under Structures/Shop/Single Row Tables.
            assertTrue(project.getFile("Databases/Shop.xml").exists());
            assertNotNull(struct("Structures/Shop/Single Row Tables/imp_orders"));
            assertNull(struct("Structures/Shop/Single Row Tables/imp_items"));

            DatabaseImporter bad = (DatabaseImporter)importer("database");
            // The same definition with a wrong password, renamed Bad: fetching the list fails and
            // leaves it empty.
            postgres(bad.getDatabaseNode(), "wrong").setName("Bad");
            bad.fetchTableList(project);
            assertFalse(bad.getIStatus().isOK());
            assertTrue(bad.getDatabaseNode().getAllTables().isEmpty());
        }
        finally {
            // The tables are dropped over a new connection even when an assertion failed.
            try (Connection c = db.connect(project); Statement st = c.createStatement()) {
                st.execute("DROP TABLE IF EXISTS imp_orders, imp_items");
            }
            Thread.currentThread().setContextClassLoader(saved);
        }
    }

    @Test
    void mariaDbTablesOfTheConnectionsDatabaseOnly() throws Exception {
        DatabaseImporter imp = (DatabaseImporter)importer("database");
        DatabaseNodeImpl db = (DatabaseNodeImpl)imp.getDatabaseNode();
        db.setName("Maria");
        db.setDatabaseType("mariadb");
        ((DatabaseTypeNode)runtime.getType(240)).setupDatabaseNode(db);
        db.setHostPort(env("TRANSFORM_MARIADB_HOSTPORT", "localhost:3306"));
        // Database name, user and password are fixed here; only host and port come from the
        // environment.
        db.setDatabaseName("transformtest");
        db.setUserName("transform");
        db.setPassword("transform");
        try (Connection c = db.connect(project); Statement st = c.createStatement()) {
            st.execute("CREATE TABLE IF NOT EXISTS imp_lines (id INT PRIMARY KEY, qty DECIMAL(8,2))");
        }
        try {
            imp.fetchTableList(project);
            assertTrue(db.getAllTables().contains("imp_lines"), imp.getIStatus().getMessage());
            assertFalse(db.getAllTables().contains("global_status")); // not those of performance_schema
            db.addTableToImport("imp_lines");
            run(imp, null, "Structures");
            // DECIMAL(8,2) gives two decimal positions.
            assertEquals(2, elem(struct("Structures/Maria/Single Row Tables/imp_lines"), "imp_lines/qty").getDecimalPositions());
        }
        finally {
            try (Connection c = db.connect(project); Statement st = c.createStatement()) {
                st.execute("DROP TABLE IF EXISTS imp_lines");
            }
        }
    }

    @Test
    void studioConnectionsFromTheStandInList() throws Exception {
        java.io.File list = dir.resolve("connections.json").toFile();
        Files.writeString(list.toPath(), "{\"connections\":[{\"name\":\"pg\",\"databaseType\":\"postgresql\","
            + "\"hostPort\":\"localhost:5432\",\"databaseName\":\"x\"},{\"name\":\"old\",\"databaseType\":\"h2\"}]}");
        // The system property points the importer at the list file; finally clears it for later
        // tests.
        System.setProperty(StudioDatabaseImporter.CONNECTIONS_PROPERTY, list.getPath());
        try {
            StudioDatabaseImporter imp = (StudioDatabaseImporter)importer("studioDatabase");
            assertEquals(java.util.List.of("pg", "old"), imp.getStudioDatabaseConnectionListName());
            DatabaseNode pg = imp.detectSelectedDatabase(new org.xml.sax.InputSource("pg"));
            assertEquals("jdbc:postgresql://localhost:5432/x", pg.getUrl());
            assertNotNull(pg.getHibernateDialect());
            assertNull(imp.detectSelectedDatabase(new org.xml.sax.InputSource("old")).getHibernateDialect());
        }
        finally {
            System.clearProperty(StudioDatabaseImporter.CONNECTIONS_PROPERTY);
        }
    }
}
