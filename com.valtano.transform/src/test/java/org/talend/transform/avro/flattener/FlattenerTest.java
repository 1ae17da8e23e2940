/*
 * Runs an order structure through the Avro flattening tools. The structure is order(id,
 * line*(price, note*(text))). setUp builds it fresh for each test and exports it, root element
 * included, to an Avro schema. From that schema REMBuilder builds a model of repeatable elements,
 * on which PivotSelector picks a pivot and counts the columns it would generate. REMCommandFactory
 * commands change the pivot and limits through an executor with undo and redo. The schema-based
 * AvroFlattener then turns model plus schema into a flattened schema model, and the config-driven
 * flattener splits or concatenates loops into one or more flat schemas.
 */
package org.talend.transform.avro.flattener;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.talend.transform.avro.flattener.edit.REMCommandExecutor;
import org.talend.transform.avro.flattener.edit.REMCommandFactory;
import org.talend.transform.avro.flattener.model.REMBuilder;
import org.talend.transform.avro.flattener.model.REMNode;
import org.talend.transform.avro.flattener.model.RepeatableElementModel;
import org.talend.transform.avro.flattener.monitor.ProgressMonitor;
import org.talend.transform.avro.flattener.monitor.UnknownProgressMonitor;
import org.talend.transform.avro.flattener.pivot.PivotSelector;
import org.talend.transform.avro.flattener.schema.AvroFlattener;
import org.talend.transform.avro.flattener.schema.FlattenedSchemaModel;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.Types;
import com.valtano.transform.editor.flattener.CustomPropertyFilterImpl;
import com.valtano.transform.editor.flattener.FlatteningMapBuilderPolicyImpl;
import com.valtano.transform.exporting.ExporterAvro;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNodeImpl;
import com.valtano.transform.struct.StructTypes;

/** An order with repeating lines, each with repeating notes, through the flattener as the wizard uses it. */
public class FlattenerTest
{
    AppRuntimeImpl  _rt;
    StructNodeImpl  _struct;
    Schema          _schema;
    /**
     * One progress monitor, shared by every builder and pivot call; it wraps a monitor that
     * reports nowhere.
     */
    ProgressMonitor _pm = UnknownProgressMonitor.convert(new NullProgressMonitor());

    /**
     * Creates an element with a name, maximum occurrence and data type, and appends it to parent
     * when one is given.
     */
    ElemNode elem(String name, int maxOccurs, int dataType, ElemNode parent)
    {
        ElemNode e = (ElemNode)_rt.getType(167).createNode();
        e.setName(name);
        e.setOccurMaxTimes(maxOccurs);
        e.setDataType(dataType);
        if (parent != null)
            parent.addChild(-1, e);
        return e;
    }

    @BeforeEach
    void setUp()
    {
        // Structure types are registered right after the runtime is created, before getType is
        // used to create the structure node.
        _rt = new AppRuntimeImpl(null, TransformCapSet.getInstance().getCap());
        StructTypes.addTypes(_rt, _rt.getNodeTypeManager());
        _struct = (StructNodeImpl)_rt.getType(150).createNode();
        _struct.setName("orders");
        ElemNode order = elem("order", 1, Types.NONE, null);
        elem("id", 1, Types.STRING, order);
        ElemNode line = elem("line", -1, Types.NONE, order);
        elem("price", 1, Types.DOUBLE, line);
        // The notes repeat inside each line, which gives two nested repeatable levels under the
        // single order.
        elem("text", 1, Types.NONE, elem("note", -1, Types.NONE, line));
        _struct.setRootElem(order);
        ExporterAvro exporter = new ExporterAvro(null);
        // With the root element exported, model paths start at "order", as in "order/line/note".
        exporter.setExportRootElement(true);
        // The exporter's output is parsed back through the Avro parser, so the tests see the same
        // schema form as any external reader.
        _schema = new Schema.Parser().parse(exporter.exportStructure(_struct).toString());
    }

    @Test
    void structureWithoutRootElementIsRefusedWithTheWizardsMessage()
    {
        StructNodeImpl empty = (StructNodeImpl)_rt.getType(150).createNode();
        empty.setName("empty");
        ExporterAvro exporter = new ExporterAvro(null);
        exporter.setExportRootElement(true);
        Schema schema = new Schema.Parser().parse(exporter.exportStructure(empty).toString());
        // A structure without a root element still exports, but building the model from it fails
        // with this exact message.
        assertEquals("The structure empty has no root element",
            assertThrows(AvroFlattenerException.class, () -> new REMBuilder(schema).build(_pm)).getMessage());
    }

    RepeatableElementModel model() throws Exception
    {
        return new REMBuilder(_schema).build(_pm);
    }

    static List<String> names(FlattenedSchemaModel fsm)
    {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < fsm.getSize(); i++)
            l.add(fsm.getColumn(i).getName());
        return l;
    }

    @Test
    void modelFindsRepeatableElementsAndPivotIsTheLines() throws Exception
    {
        RepeatableElementModel m = model();
        REMNode line = m.findNodeWithPath("order/line"), note = m.findNodeWithPath("order/line/note");
        assertTrue(line.isRepeatableElement() && note.isRepeatableElement());
        assertFalse(m.findNodeWithPath("order").isRepeatableElement());
        assertEquals(REMNode.AvroType.ARRAY, note.getAvroType());
        // Three primitive values under the root: id, price and text.
        assertEquals(3, m.getRoot().getPrimitiveNumber());

        PivotSelector ps = new PivotSelector();
        // Choosing line as pivot also records it as the reference pivot. Line and its ancestor
        // order are in the pivot; note, below it, is not.
        assertSame(line, ps.selectPivot(m, _pm));
        assertSame(line, m.getReferencePivot());
        assertTrue(line.isInPivot() && m.findNodeWithPath("order").isInPivot() && !note.isInPivot());
        assertEquals(2 + 5, ps.computeTotalNumberOfGeneratedColumns(m, _pm)); // id, price, 5 note texts
    }

    @Test
    void commandsMovePivotAndLimitAndUndo() throws Exception
    {
        RepeatableElementModel m = model();
        PivotSelector ps = new PivotSelector();
        REMNode line = ps.selectPivot(m, _pm), note = m.findNodeWithPath("order/line/note");
        REMCommandFactory f = new REMCommandFactory();
        f.setModel(m);
        REMCommandExecutor ex = new REMCommandExecutor();

        // id is not repeatable, so a command making it the pivot cannot run.
        assertFalse(f.createSetPivotCommand(m.findNodeWithPath("order/id")).isRunnable());
        ex.execute(f.createSetMaxOccursCommand(note, 2, false));
        // Limiting note to 2 gives id, price and 2 note texts: 4 columns.
        assertEquals(4, ps.computeTotalNumberOfGeneratedColumns(m, _pm));
        ex.execute(f.createSetPivotCommand(note));
        assertSame(note, m.getPivot());
        // With note as pivot each row holds one note, leaving id, price and text: 3 columns.
        assertEquals(3, ps.computeTotalNumberOfGeneratedColumns(m, _pm));
        ex.execute(f.createClearPivotCommand(note));
        // Clearing the pivot on note falls back to line, the reference pivot.
        assertSame(line, m.getPivot());
        ex.execute(f.createClearAllCommand());
        assertNull(m.getPivot());
        // No pivot at all: id, 5 prices and 25 texts, five lines each with five notes, so the note
        // limit of 2 no longer applies here.
        assertEquals(1 + 5 + 25, ps.computeTotalNumberOfGeneratedColumns(m, _pm));

        // The three undos reverse clear-all, clear-pivot and set-pivot, in that order. The earlier
        // limit command stays applied, as the checks show.
        ex.undo();
        ex.undo();
        ex.undo();
        assertSame(line, m.getPivot());
        assertEquals(2, note.getMaxOccurs());
        assertTrue(ex.canRedo());
        // Redo reapplies the last undone command, set-pivot on note.
        ex.redo();
        assertSame(note, m.getPivot());
    }

    @Test
    void flatteningGivesOrderFieldsAndFirstNotesPerLineRow() throws Exception
    {
        RepeatableElementModel m = model();
        new PivotSelector().selectPivot(m, _pm);
        // The limit is set on the model directly, with no command.
        m.findNodeWithPath("order/line/note").setMaxOccurs(2);
        AvroFlattener fl = new AvroFlattener();
        fl.addCustomPropFilter(new CustomPropertyFilterImpl());
        // The custom store-path property set here comes out as a property of the flattened schema,
        // checked below.
        fl.updateCustomProp("talend.store.path", "sub/orders_flat");
        fl.setFSMName("orders_flat");
        Schema out = fl.flatten(_schema, _pm, m);
        FlattenedSchemaModel fsm = fl.getFlattenedSchema();

        // Columns under the pivot take the "line_" prefix, and each of the two allowed notes gets
        // its own numbered column.
        assertEquals(List.of("id", "line_price", "line_note_1_text", "line_note_2_text"), names(fsm));
        assertEquals("order/line/note/text", fsm.getColumn(3).getSourceOriginalPath());
        // Column 3 lies in the second allowed note, so its context is note[2]. Column 1 sits on
        // the pivot itself and has no such context.
        assertEquals("order/line/note[2]", fsm.getColumn(3).getMaxOccursContext().toString());
        assertFalse(fsm.getColumn(1).hasMaxOccursContext());
        // The flattened schema holds a "row" array; each of its records has one field per column.
        Schema row = out.getField("row").schema().getElementType();
        assertEquals(4, row.getFields().size());
        assertEquals("sub/orders_flat", out.getProp("talend.store.path"));

        // the wizard's policy: no expression for an untyped value inside a limited repeatable
        FlatteningMapBuilderPolicyImpl policy = new FlatteningMapBuilderPolicyImpl(_struct);
        assertTrue(policy.generateMappingExpressions(fsm.getColumn(1)));
        assertFalse(policy.generateMappingExpressions(fsm.getColumn(3)));
    }

    @Test
    void configFlattenerSplitsLoopsConcatenatesAndVerifiesFlat()
    {
        FlattenerConfig c = new FlattenerConfig();
        c.setUseManualSettings(true);
        c.setAllowConcat(true);
        // This AvroFlattener, from another package, works from a FlattenerConfig alone and returns
        // a list of schemas.
        List<Schema> one = new org.talend.transform.avro.flattener.AvroFlattener(c).flatten(_schema, new NullProgressMonitor());
        assertEquals(1, one.size());
        Schema main = one.get(0);
        assertEquals(List.of("id", "price", "text"), main.getFields().stream().map(Schema.Field::name).toList());
        // The single output is flat, while the nested source schema is not.
        assertTrue(new FlatVerif().verifFlat(main));
        assertFalse(new FlatVerif().verifFlat(_schema));

        c.setAllowConcat(false);
        c.setAllowMultiOutputForLoop(true);
        c.setOutputBranchDepthThreshold(1);
        c.setMainBranchMaxLoopDepth(1);
        c.setOutputParentColumns(FlattenerConfig.OutputParentColumns.ALL_SIBLINGS);
        // With concatenation off and loops allowed their own output, the result splits in two. The
        // first keeps id, price and text; the second keeps id and price only.
        List<Schema> two = new org.talend.transform.avro.flattener.AvroFlattener(c).flatten(_schema, new NullProgressMonitor());
        assertEquals(2, two.size());
        assertEquals(List.of("id", "price", "text"), two.get(0).getFields().stream().map(Schema.Field::name).toList());
        assertEquals(List.of("id", "price"), two.get(1).getFields().stream().map(Schema.Field::name).toList());
    }
}
