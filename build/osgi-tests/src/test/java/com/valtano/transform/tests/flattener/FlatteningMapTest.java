/*
 * Builds an order structure in a fresh project and exports it as an Avro schema. The flattener
 * then builds a repeatable element model from that schema, selects a pivot, caps the note
 * repetition at two, and writes a flattened schema back as a CSV structure. A flattening map is
 * built from the same flattened model and stored under Maps. It is run on a sample order so the
 * CSV output can be checked row by row. The runtime, project and progress monitor made before each
 * test are shared by all these steps, and the project is deleted afterwards.
 */
package com.valtano.transform.tests.flattener;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.transform.avro.flattener.map.FlatteningMap;
import org.talend.transform.avro.flattener.map.builder.FlatteningMapBuilder;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.monitor.UnknownProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;
import org.talend.transform.avro.flattener.schema.AvroFlattener;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.base.ResourceHelper;
import com.valtano.base.TreeAction;
import com.valtano.transform.EditorApi;
import com.valtano.transform.Types;
import com.valtano.transform.editor.flattener.CustomPropertyFilterImpl;
import com.valtano.transform.editor.flattener.FlatteningMapBuilderPolicyImpl;
import com.valtano.transform.editor.flattener.StructInputMapElemProvider;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.rep.avro.AvroSchemaTranslatorFactory;
import com.valtano.transform.runtime.MapExecutionContextInternal;
import com.valtano.transform.runtime.MapRuntimeImpl;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.runtime.RuntimeFactoryInternal;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;
import com.valtano.transform.tests.struct.StructModelTest;

/**
 * The New Flattening Map wizard's steps on an order with repeating lines and notes: the flat
 * structure is written with a CSV representation, the map from the order to it runs and gives a
 * CSV row per line with the order's id repeated.
 */
public class FlatteningMapTest {

    IProject project;
    RuntimeEngineInternal runtime;
    /**
     * Converted from null, as the test has no caller monitor; the same monitor is passed to every
     * flattener step.
     */
    ProgressMonitor pm = UnknownProgressMonitor.convert(null);

    @BeforeEach
    void setUp() throws Exception {
        project = ResourcesPlugin.getWorkspace().getRoot().getProject("flatTest");
        // The project may survive an interrupted run, so it is created only when missing and
        // opened either way.
        if (!project.exists())
            project.create(null);
        project.open(null);
        ResourceHelper.addProjectNature(project, AppRuntimeImpl.NATURE_ID);
        StructModelTest.Editor editor = new StructModelTest.Editor();
        // The runtime and the test editor refer to each other: the editor's runtime field is set
        // after creation. The EditorApi result is not kept, so it is built only for what its
        // constructor does to these two.
        runtime = RuntimeFactoryInternal.createRuntime(editor, 0);
        editor.runtime = runtime;
        new EditorApi(runtime, editor);
        runtime.setCurrentProject(project);
    }

    @AfterEach
    void tearDown() throws Exception {
        // Removing the project drops every structure and map the test wrote, so the next setUp
        // starts empty.
        project.delete(true, null);
    }

    /**
     * Makes an element of type 167 and attaches it when a parent is given; callers pass -1 as
     * maxOccurs for the repeating line and note.
     */
    ElemNode elem(String name, int maxOccurs, int dataType, ElemNode parent) {
        ElemNode e = (ElemNode)runtime.getType(167).createNode();
        e.setName(name);
        e.setOccurMaxTimes(maxOccurs);
        e.setDataType(dataType);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    @Test
    void flatteningMapGivesOneRowPerLine() throws Exception {
        TreeAction create = runtime.getType(150).createMainNodeAction(new Path("/flatTest/Structures"), null, "orders", "New");
        create.doAction();
        StructNode in = (StructNode)create.getNewNode();
        ElemNode order = elem("order", 1, Types.NONE, null);
        elem("id", 1, Types.STRING, order);
        ElemNode line = elem("line", -1, Types.NONE, order);
        elem("price", 1, Types.STRING, line);
        // note repeats inside line, giving the two nested repetitions the flattener must spread
        // over columns.
        elem("text", 1, Types.STRING, elem("note", -1, Types.NONE, line));
        in.setRootElem(order);
        // The newly added representation becomes the default; its type number is given as it
        // stands.
        in.setDefaultRep(in.addRep(172, null));
        // Saved before the export and before the map builder reads its identifying path.
        in.doSave(0);

        ExporterAvro exporter = new ExporterAvro(in.getEffectiveRepRuntime());
        // The root element is kept in the schema, so model paths start at order, as in
        // order/line/note below.
        exporter.setExportRootElement(true);
        Schema schema = new Schema.Parser().parse(exporter.exportStructure(in).toString());
        RepeatableElementModel rem = new REMBuilder(schema).build(pm);
        new PivotSelector().selectPivot(rem, pm);
        // Capping note at two occurrences is what yields the columns line_note_1_text and
        // line_note_2_text in the flat row.
        rem.findNodeWithPath("order/line/note").setMaxOccurs(2);
        AvroFlattener flattener = new AvroFlattener();
        flattener.addCustomPropFilter(new CustomPropertyFilterImpl());
        // These custom properties travel on the flat schema: the store path places the translated
        // structure at Structures/flat/orders_flat.xml, and the default representation is set to
        // CSV; both are checked right after translation.
        flattener.updateCustomProp("talend.store.path", "flat/orders_flat");
        flattener.updateCustomProp("talend.default.rep", Representation.CSV.name());
        flattener.setFSMName("orders_flat");
        FlattenedSchemaModel fsm = flattener.buildFSM(schema, pm, rem);
        Schema flat = flattener.buildSchema(fsm, pm);

        // Translation writes the flattened schema into the Structures folder as a structure; the
        // null arguments are passed as they stand.
        AvroSchemaTranslatorFactory.create(Representation.CSV, runtime, project.getFolder("Structures"), null, null, flat)
            .translate(null);
        StructNode out = (StructNode)runtime.findMainNodeFullPath("/flatTest/Structures/flat/orders_flat.xml");
        assertNotNull(out.findElem("orders_flat/row/line_note_2_text"));
        // The saved default representation of the flat structure carries type number 183, compared
        // as it stands.
        assertEquals(183, out.getDefaultRep().getTypeNumber());

        // The input side comes from the saved order structure and the output names come from the
        // flattened model, so both must exist before build.
        FlatteningMapBuilder b = new FlatteningMapBuilder();
        b.setMapName("m");
        b.setInputRootName("order");
        b.setInputStructurePath(in.getIdentifyingPath());
        b.setInputMapElemProvider(new StructInputMapElemProvider(in));
        b.setBuilderPolicy(new FlatteningMapBuilderPolicyImpl(in));
        b.setInputRepName(in.getDefaultRep().getName());
        b.setOutputRootName(fsm.getRootName());
        b.setOutputRowName(fsm.getRowName());
        b.setOutputStructurePath("Structures/flat/orders_flat.xml");
        FlatteningMap map = b.build(fsm, pm);
        IFile file = project.getFile("Maps/m.xml");
        // The Maps folder is made first, since creating a file whose parent folder is missing
        // fails.
        ResourceHelper.createFolder(project.getFolder("Maps"), runtime.getType(190));
        file.create(new ByteArrayInputStream(map.toXmlAsString().getBytes(StandardCharsets.UTF_8)), true, null);

        MapNode m = (MapNode)runtime.findMainNode(file);
        // The output representation is the flat structure's default, so the run writes the flat
        // CSV form.
        m.setOutputRep(out.getDefaultRep());
        MapExecutionContextInternal ec = runtime.getMapExecutionContext();
        // The first line has two notes, x and y; the second has none. The expected rows are
        // therefore A1,3,x,y and A1,4 followed by two empty note columns.
        String xml = "<order><id>A1</id><line><price>3</price><note><text>x</text></note><note><text>y</text></note></line>"
            + "<line><price>4</price></line></order>";
        ec.setSource(new StreamSource(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
        ByteArrayOutputStream csv = new ByteArrayOutputStream();
        ec.setResult(new StreamResult(csv));
        new MapRuntimeImpl(runtime, m).run(ec);
        // Quotes are removed and the text is split on any line break, so the checks do not depend
        // on the writer's quoting or line ending; rows[0] is the header.
        String[] rows = csv.toString(StandardCharsets.UTF_8).replace("\"", "").trim().split("\\R");
        assertEquals("id,line_price,line_note_1_text,line_note_2_text", rows[0]);
        assertEquals("A1,3,x,y", rows[1]);
        assertEquals("A1,4,,", rows[2]);
    }
}
