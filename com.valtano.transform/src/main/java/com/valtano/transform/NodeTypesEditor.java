/*
 * Wires editor user-interface classes onto the node types and function nodes of a runtime engine,
 * all inside one constructor. It works at three levels. Node types fetched by integer id from the
 * runtime get a form class, a GUI handler class, a new-item wizard class and a toolbar flag.
 * Function node classes are mapped to form classes through the runtime's AppEditor, and a few
 * single functions, found by path name, get their own form class. All of this sits between
 * BaseTypeNodeGuiHandler.setupAllTypes and setupAllTypesFinish, both given the runtime's node type
 * manager, and each setting is made on objects reached through the runtime.
 */
package com.valtano.transform;

import com.valtano.base.AppEditor;
import com.valtano.base.BaseTypeNode;
import com.valtano.gui.BaseNodeEditForm;
import com.valtano.transform.func.UserFuncNodeForm;
import com.valtano.gui.BaseTypeNodeGuiHandler;
import com.valtano.transform.db.DatabaseNodeForm;
import com.valtano.transform.db.DatabaseTypeNodeGuiHandler;
import com.valtano.transform.doc.DocRefNodeGuiHandler;
import com.valtano.transform.editor.NewMapSelectWizard;
import com.valtano.transform.editor.NewNamespaceContainerWizard;
import com.valtano.transform.editor.NewStructSelectWizard;
import com.valtano.transform.editor.NewUserFuncWizard;
import com.valtano.transform.expr.ExprMapElemRefNodeGuiHandler;
import com.valtano.transform.expr.ExprNodeForm;
import com.valtano.transform.expr.ExprNodeGuiHandler;
import com.valtano.transform.expr.ExprRefCommonNodeForm;
import com.valtano.transform.func.FuncNode;
import com.valtano.transform.func.FuncNodeGuiHandler;
import com.valtano.transform.func.functions.AbsNode;
import com.valtano.transform.func.functions.AbsNodeForm;
import com.valtano.transform.func.functions.AddToDateTimeNode;
import com.valtano.transform.func.functions.AddToDateTimeNodeForm;
import com.valtano.transform.func.functions.AgConcatNode;
import com.valtano.transform.func.functions.AgConcatNodeForm;
import com.valtano.transform.func.functions.BinaryConversionNode;
import com.valtano.transform.func.functions.BinaryConversionNodeForm;
import com.valtano.transform.func.functions.ChoiceValueNode;
import com.valtano.transform.func.functions.ChoiceValueNodeForm;
import com.valtano.transform.func.functions.ConcatNode;
import com.valtano.transform.func.functions.ConcatNodeForm;
import com.valtano.transform.func.functions.CondValidateReportNode;
import com.valtano.transform.func.functions.ConstIfBlankNode;
import com.valtano.transform.func.functions.ConstNode;
import com.valtano.transform.func.functions.ConstNodeForm;
import com.valtano.transform.func.functions.ContainsNode;
import com.valtano.transform.func.functions.ContainsNodeForm;
import com.valtano.transform.func.functions.DatabaseColumnNode;
import com.valtano.transform.func.functions.DatabaseColumnNodeForm;
import com.valtano.transform.func.functions.DatabaseFunctionNode;
import com.valtano.transform.func.functions.DatabaseFunctionNodeForm;
import com.valtano.transform.func.functions.DatabaseLookupAndUpdateNode;
import com.valtano.transform.func.functions.DatabaseLookupNode;
import com.valtano.transform.func.functions.DatabaseLookupNodeForm;
import com.valtano.transform.func.functions.ExecuteMapNode;
import com.valtano.transform.func.functions.ExecuteMapNodeForm;
import com.valtano.transform.func.functions.ExtractFromDateTimeNode;
import com.valtano.transform.func.functions.ExtractFromDateTimeNodeForm;
import com.valtano.transform.func.functions.FormatDateTimeNode;
import com.valtano.transform.func.functions.FormatDateTimeNodeForm;
import com.valtano.transform.func.functions.GetContextVariableNode;
import com.valtano.transform.func.functions.GetContextVariableNodeForm;
import com.valtano.transform.func.functions.GetElemPropNode;
import com.valtano.transform.func.functions.GetElemPropNodeForm;
import com.valtano.transform.func.functions.GetPropNode;
import com.valtano.transform.func.functions.GetPropNodeForm;
import com.valtano.transform.func.functions.GetSequenceFromLocalFileNode;
import com.valtano.transform.func.functions.GetSequenceFromLocalFileNodeForm;
import com.valtano.transform.func.functions.GetVariableNode;
import com.valtano.transform.func.functions.IoNodeEndpointForm;
import com.valtano.transform.func.functions.IoNodeForm;
import com.valtano.transform.func.functions.IoNodeUrlForm;
import com.valtano.transform.func.functions.IoNodeWriteUrlForm;
import com.valtano.transform.func.functions.IoOffsetLengthNodeForm;
import com.valtano.transform.func.functions.IoReadMapInputNode;
import com.valtano.transform.func.functions.IoReadMessageNode;
import com.valtano.transform.func.functions.IoReadNestedNode;
import com.valtano.transform.func.functions.IoReadUrlNode;
import com.valtano.transform.func.functions.IoWriteMapOutputNode;
import com.valtano.transform.func.functions.IoWriteMessageNode;
import com.valtano.transform.func.functions.IoWriteMessageNodeForm;
import com.valtano.transform.func.functions.IoWriteUrlNode;
import com.valtano.transform.func.functions.IterFilterSingleIndexNode;
import com.valtano.transform.func.functions.IterFixedNode;
import com.valtano.transform.func.functions.IterFixedNodeForm;
import com.valtano.transform.func.functions.IterIndexNode;
import com.valtano.transform.func.functions.IterIndexNodeForm;
import com.valtano.transform.func.functions.IterSeqNode;
import com.valtano.transform.func.functions.IterSeqNodeForm;
import com.valtano.transform.func.functions.IterSingleElemNodeForm;
import com.valtano.transform.func.functions.JavaNode;
import com.valtano.transform.func.functions.JavaNodeForm;
import com.valtano.transform.func.functions.MapPropNodeForm;
import com.valtano.transform.func.functions.MapValuesNode;
import com.valtano.transform.func.functions.MatchesNode;
import com.valtano.transform.func.functions.MatchesNodeForm;
import com.valtano.transform.func.functions.ParseDateTimeNode;
import com.valtano.transform.func.functions.ParseDateTimeNodeForm;
import com.valtano.transform.func.functions.PropNode;
import com.valtano.transform.func.functions.ReplaceNode;
import com.valtano.transform.func.functions.ReplaceNodeForm;
import com.valtano.transform.func.functions.RightAlignNode;
import com.valtano.transform.func.functions.RightAlignNodeForm;
import com.valtano.transform.func.functions.RoundNode;
import com.valtano.transform.func.functions.RoundNodeForm;
import com.valtano.transform.func.functions.SetElemPropNode;
import com.valtano.transform.func.functions.SetElemPropNodeForm;
import com.valtano.transform.func.functions.SetVariableNode;
import com.valtano.transform.func.functions.StringInListNode;
import com.valtano.transform.func.functions.StringInListNodeForm;
import com.valtano.transform.func.functions.TranslateNode;
import com.valtano.transform.func.functions.TranslateNodeForm;
import com.valtano.transform.func.functions.ValidateGroupNode;
import com.valtano.transform.func.functions.ValidateReportNode;
import com.valtano.transform.func.functions.ValidateReportNodeForm;
import com.valtano.transform.func.functions.ValueMappingNode;
import com.valtano.transform.func.functions.ValueMappingNodeForm;
import com.valtano.transform.func.functions.VariableNodeForm;
import com.valtano.transform.func.functions.XPathAfterValueForm;
import com.valtano.transform.func.functions.XPathBeforeValueForm;
import com.valtano.transform.func.functions.XPathLengthForm;
import com.valtano.transform.func.functions.XPathNode;
import com.valtano.transform.func.functions.XPathNodeForm;
import com.valtano.transform.func.functions.XPathNothingForm;
import com.valtano.transform.func.functions.XPathPatternForm;
import com.valtano.transform.func.functions.XPathStartLengthForm;
import com.valtano.transform.func.functions.mapValues.MapValuesMapperForm;
import com.valtano.transform.func.functions.masking.DataMaskingNodeForm;
import com.valtano.transform.func.functions.masking.GenerateNode;
import com.valtano.transform.func.functions.masking.GenerateNodeForm;
import com.valtano.transform.func.functions.masking.MaskAddressNode;
import com.valtano.transform.func.functions.masking.MaskEmailNode;
import com.valtano.transform.func.functions.masking.RemoveFirstCharsNode;
import com.valtano.transform.func.functions.masking.RemoveFirstCharsNodeForm;
import com.valtano.transform.func.functions.masking.ReplaceAllNode;
import com.valtano.transform.importing.ImportWizardDatabase;
import com.valtano.transform.map.MapElemNodeGuiHandler;
import com.valtano.transform.map.MapNodeForm;
import com.valtano.transform.map.MapNodeGuiHandler;
import com.valtano.transform.map.MapRefNodeForm;
import com.valtano.transform.map.MapRefNodeGuiHandler;
import com.valtano.transform.map.ValueMapElemNodeGuiHandler;
import com.valtano.transform.namespacecontainer.NamespaceContainerNodeForm;
import com.valtano.transform.namespacecontainer.NamespaceNodeForm;
import com.valtano.transform.namespacecontainer.NamespaceNodeGuiHandler;
import com.valtano.transform.rep.DeletedRepNodeForm;
import com.valtano.transform.rep.avro.AvroRepNodeForm;
import com.valtano.transform.rep.cobol.CobolRepNodeForm;
import com.valtano.transform.rep.csv.CsvRepNodeForm;
import com.valtano.transform.rep.delimited.DelimitedRepNodeForm;
import com.valtano.transform.rep.edi.EdiRepNodeForm;
import com.valtano.transform.rep.hl7v2.HL7V2RepNodeForm;
import com.valtano.transform.rep.idocs.SapIDocsRepNodeForm;
import com.valtano.transform.rep.json.JsonRepNodeForm;
import com.valtano.transform.rep.map.MapRepNodeForm;
import com.valtano.transform.rep.ncpdp.NcpdpRepNodeForm;
import com.valtano.transform.rep.xml.XmlRepNodeForm;
import com.valtano.transform.runtime.RuntimeEngineInternal;
import com.valtano.transform.struct.DocRefNodeForm;
import com.valtano.transform.struct.ElemNodeForm;
import com.valtano.transform.struct.ElemNodeGuiHandler;
import com.valtano.transform.struct.MapElemNodeForm;
import com.valtano.transform.struct.StructNodeForm;
import com.valtano.transform.struct.StructNodeGuiHandler;
import com.valtano.transform.testsuite.TestCaseNodeGuiHandler;
import com.valtano.transform.testsuite.TestCaseValueNodeForm;
import com.valtano.transform.testsuite.TestCaseValueNodeGuiHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Used for its side effect: creating an instance applies the whole mapping to the given runtime,
 * and the class has no other method to call afterwards.
 */
public class NodeTypesEditor implements NodeTypeNumbers
{
  private static final Logger _log = LoggerFactory.getLogger(NodeTypesEditor.class);

  /**
   * The runtime must already hold its node types and function nodes, since every lookup here reads
   * from it; constructing a second instance repeats every setter call with the same arguments.
   */
  public NodeTypesEditor(RuntimeEngineInternal runtime)
  {
    // Called first so it runs before any of the per-type settings below; new type settings belong
    // after this line and before the matching setupAllTypesFinish call at the end.
    BaseTypeNodeGuiHandler.setupAllTypes(runtime.getNodeTypeManager());

    // One variable holds each looked-up type in turn, and each block reassigns it before use, so a
    // block copied without its getType line would change the previous type instead.
    BaseTypeNode type;

    // Ids fetched without a null check, as here, must be present in the runtime: a null result
    // would make the next setter throw NullPointerException and stop the rest of the setup.
    type = runtime.getType(166);
    type.setFormClass(DocRefNodeForm.class);
    type.setGuiHandlerClass(DocRefNodeGuiHandler.class);

    // Id 282 gets only a GUI handler; no form class is set for it in this constructor.
    type = runtime.getType(282);
    type.setGuiHandlerClass(ValueMapElemNodeGuiHandler.class);

    // Besides a form and handler, this type gets a new-item wizard and a toolbar place; in this
    // constructor only ids 150 and 190 get setOnToolbar(true).
    type = runtime.getType(150);
    type.setFormClass(StructNodeForm.class);
    type.setNewWizardExecutor(NewStructSelectWizard.class);
    type.setGuiHandlerClass(StructNodeGuiHandler.class);
    type.setOnToolbar(true);

    // Ids 171, 176 and 182 are the only ones guarded against a null lookup, so each form is set
    // only when the runtime has that type; when it is absent the block is skipped and setup
    // continues.
    type = runtime.getType(171);
    if (type != null)
    {
      type.setFormClass(EdiRepNodeForm.class);
    }
    type = runtime.getType(176);
    if (type != null)
    {
      type.setFormClass(NcpdpRepNodeForm.class);
    }
    type = runtime.getType(182);
    if (type != null)
    {
      type.setFormClass(HL7V2RepNodeForm.class);
    }
    // From here to id 175 the representation types get only a form class; no handler or wizard is
    // set for them here.
    type = runtime.getType(172);
    type.setFormClass(XmlRepNodeForm.class);
    type = runtime.getType(177);
    type.setFormClass(JsonRepNodeForm.class);
    type = runtime.getType(178);
    type.setFormClass(MapRepNodeForm.class);
    type = runtime.getType(179);
    type.setFormClass(AvroRepNodeForm.class);
    type = runtime.getType(180);
    type.setFormClass(CobolRepNodeForm.class);
    type = runtime.getType(181);
    type.setFormClass(SapIDocsRepNodeForm.class);
    type = runtime.getType(173);
    type.setFormClass(DelimitedRepNodeForm.class);
    type = runtime.getType(183);
    type.setFormClass(CsvRepNodeForm.class);
    // Ids 174 and 175 share the same form class, DeletedRepNodeForm.
    type = runtime.getType(174);
    type.setFormClass(DeletedRepNodeForm.class);
    type = runtime.getType(175);
    type.setFormClass(DeletedRepNodeForm.class);

    // For id 240 the new-item action is the database import wizard, not one of the New...Wizard
    // classes the other types use.
    type = runtime.getType(240);
    type.setFormClass(DatabaseNodeForm.class);
    type.setGuiHandlerClass(DatabaseTypeNodeGuiHandler.class);
    type.setNewWizardExecutor(ImportWizardDatabase.class);

    // Like id 150, id 190 gets a handler, a form, a new-item wizard and a toolbar place.
    type = runtime.getType(190);
    type.setGuiHandlerClass(MapNodeGuiHandler.class);
    type.setFormClass(MapNodeForm.class);
    type.setNewWizardExecutor(NewMapSelectWizard.class);
    type.setOnToolbar(true);

    type = runtime.getType(200);
    type.setGuiHandlerClass(MapElemNodeGuiHandler.class);
    type.setFormClass(MapElemNodeForm.class);

    type = runtime.getType(202);
    type.setGuiHandlerClass(MapRefNodeGuiHandler.class);
    type.setFormClass(MapRefNodeForm.class);

    // Id 220 gets a form and a wizard but no GUI handler here.
    type = runtime.getType(220);
    type.setFormClass(NamespaceContainerNodeForm.class);
    type.setNewWizardExecutor(NewNamespaceContainerWizard.class);

    // Ids 221 and 222 share NamespaceNodeGuiHandler, but only 222 is given a form class here.
    type = runtime.getType(221);
    type.setGuiHandlerClass(NamespaceNodeGuiHandler.class);

    type = runtime.getType(222);
    type.setGuiHandlerClass(NamespaceNodeGuiHandler.class);
    type.setFormClass(NamespaceNodeForm.class);

    type = runtime.getType(167);
    type.setGuiHandlerClass(ElemNodeGuiHandler.class);
    type.setFormClass(ElemNodeForm.class);

    // ExprNodeGuiHandler serves ids 230, 232, 233 and 234, while 231 alone uses
    // ExprMapElemRefNodeGuiHandler; 231 and 232 share ExprRefCommonNodeForm, and 233 and 234 get
    // no form here.
    type = runtime.getType(230);
    type.setGuiHandlerClass(ExprNodeGuiHandler.class);
    type.setFormClass(ExprNodeForm.class);

    type = runtime.getType(231);
    type.setGuiHandlerClass(ExprMapElemRefNodeGuiHandler.class);
    type.setFormClass(ExprRefCommonNodeForm.class);

    type = runtime.getType(232);
    type.setGuiHandlerClass(ExprNodeGuiHandler.class);
    type.setFormClass(ExprRefCommonNodeForm.class);

    type = runtime.getType(233);
    type.setGuiHandlerClass(ExprNodeGuiHandler.class);

    type = runtime.getType(234);
    type.setGuiHandlerClass(ExprNodeGuiHandler.class);

    // Id 210 gets only a GUI handler from this constructor.
    type = runtime.getType(210);
    type.setGuiHandlerClass(FuncNodeGuiHandler.class);

    // Id 211 uses the generic BaseNodeForm with the parameters added. No handler is set for it here.
    type = runtime.getType(211);
    type.setFormClass(UserFuncNodeForm.class);
    type.setNewWizardExecutor(NewUserFuncWizard.class);

    // Id 262 pairs the generic BaseNodeEditForm with its own test-case handler.
    type = runtime.getType(262);
    type.setFormClass(BaseNodeEditForm.class);
    type.setGuiHandlerClass(TestCaseNodeGuiHandler.class);

    type = runtime.getType(266);
    type.setFormClass(TestCaseValueNodeForm.class);
    type.setGuiHandlerClass(TestCaseValueNodeGuiHandler.class);

    // From here on, forms are chosen by the node's Java class rather than by type id; each call
    // pairs a node class with the form class that edits it.
    AppEditor editor = runtime.getEditor();

    // A form class can serve several node classes: ConstNodeForm edits both ConstIfBlankNode and
    // ConstNode.
    editor.setFormClassForClass(ConstIfBlankNode.class, ConstNodeForm.class);
    editor.setFormClassForClass(ConstNode.class, ConstNodeForm.class);
    editor.setFormClassForClass(ConcatNode.class, ConcatNodeForm.class);

    editor.setFormClassForClass(GetContextVariableNode.class,
	GetContextVariableNodeForm.class);
    editor.setFormClassForClass(GetElemPropNode.class,
	GetElemPropNodeForm.class);
    editor.setFormClassForClass(SetElemPropNode.class,
	SetElemPropNodeForm.class);
    editor.setFormClassForClass(GetPropNode.class, GetPropNodeForm.class);
    editor.setFormClassForClass(GetSequenceFromLocalFileNode.class,
	GetSequenceFromLocalFileNodeForm.class);
    // The get and set variable nodes share VariableNodeForm.
    editor.setFormClassForClass(GetVariableNode.class, VariableNodeForm.class);
    editor.setFormClassForClass(SetVariableNode.class, VariableNodeForm.class);

    editor.setFormClassForClass(IterFixedNode.class, IterFixedNodeForm.class);
    editor.setFormClassForClass(IterSeqNode.class, IterSeqNodeForm.class);
    // The form name here does not follow the node name, so this call is the only link between
    // IterFilterSingleIndexNode and IterSingleElemNodeForm.
    editor.setFormClassForClass(IterFilterSingleIndexNode.class,
	IterSingleElemNodeForm.class);
    editor.setFormClassForClass(IterIndexNode.class, IterIndexNodeForm.class);

    // Three validation node classes (report, group and conditional report) share
    // ValidateReportNodeForm.
    editor.setFormClassForClass(ValidateReportNode.class,
	ValidateReportNodeForm.class);
    editor.setFormClassForClass(ValidateGroupNode.class,
	ValidateReportNodeForm.class);
    editor.setFormClassForClass(CondValidateReportNode.class,
	ValidateReportNodeForm.class);

    editor.setFormClassForClass(JavaNode.class, JavaNodeForm.class);

    // Note that this is a common editor for all XPath functions
    editor.setFormClassForClass(XPathNode.class, XPathNodeForm.class);

    // Reading map input and writing map output share IoOffsetLengthNodeForm.
    editor.setFormClassForClass(IoReadMapInputNode.class,
	IoOffsetLengthNodeForm.class);
    editor.setFormClassForClass(IoWriteMapOutputNode.class,
	IoOffsetLengthNodeForm.class);

    // Read and write sides use separate forms even for the same kind of target: a URL read opens
    // IoNodeUrlForm, a URL write IoNodeWriteUrlForm.
    editor.setFormClassForClass(IoReadUrlNode.class, IoNodeUrlForm.class);
    editor.setFormClassForClass(IoReadMessageNode.class,
	IoNodeEndpointForm.class);

    // The nested read node gets the plain IoNodeForm.
    editor.setFormClassForClass(IoReadNestedNode.class, IoNodeForm.class);

    editor.setFormClassForClass(IoWriteUrlNode.class, IoNodeWriteUrlForm.class);
    editor.setFormClassForClass(IoWriteMessageNode.class,
	IoWriteMessageNodeForm.class);

    editor.setFormClassForClass(ChoiceValueNode.class,
	ChoiceValueNodeForm.class);
    editor.setFormClassForClass(BinaryConversionNode.class,
	BinaryConversionNodeForm.class);
    editor.setFormClassForClass(ExecuteMapNode.class,
	ExecuteMapNodeForm.class);
    // PropNode is paired with MapPropNodeForm, not with GetPropNodeForm, which belongs to
    // GetPropNode above.
    editor.setFormClassForClass(PropNode.class, MapPropNodeForm.class);

    editor.setFormClassForClass(ValueMappingNode.class,
	ValueMappingNodeForm.class);
    editor.setFormClassForClass(MapValuesNode.class,
	MapValuesMapperForm.class);
    // Each of the four date-time nodes (parse, extract, add and format) has its own form class.
    editor.setFormClassForClass(ParseDateTimeNode.class,
	ParseDateTimeNodeForm.class);
    editor.setFormClassForClass(ExtractFromDateTimeNode.class,
	ExtractFromDateTimeNodeForm.class);
    editor.setFormClassForClass(AddToDateTimeNode.class,
	AddToDateTimeNodeForm.class);
    editor.setFormClassForClass(FormatDateTimeNode.class,
	FormatDateTimeNodeForm.class);

    // The lookup node and the lookup-and-update node share DatabaseLookupNodeForm.
    editor.setFormClassForClass(DatabaseLookupNode.class,
	DatabaseLookupNodeForm.class);
    editor.setFormClassForClass(DatabaseLookupAndUpdateNode.class,
	DatabaseLookupNodeForm.class);
    editor.setFormClassForClass(DatabaseColumnNode.class,
	DatabaseColumnNodeForm.class);
    editor.setFormClassForClass(DatabaseFunctionNode.class,
	DatabaseFunctionNodeForm.class);

    // Each of these string and number nodes gets a form class of its own.
    editor.setFormClassForClass(AgConcatNode.class, AgConcatNodeForm.class);
    editor.setFormClassForClass(RightAlignNode.class,
	RightAlignNodeForm.class);
    editor.setFormClassForClass(TranslateNode.class, TranslateNodeForm.class);
    editor.setFormClassForClass(ContainsNode.class, ContainsNodeForm.class);
    editor.setFormClassForClass(ReplaceNode.class, ReplaceNodeForm.class);
    editor.setFormClassForClass(MatchesNode.class, MatchesNodeForm.class);
    editor.setFormClassForClass(RoundNode.class, RoundNodeForm.class);

    // GenerateNode and RemoveFirstCharsNode get their own forms, while MaskAddressNode,
    // MaskEmailNode and ReplaceAllNode all share DataMaskingNodeForm.
    editor.setFormClassForClass(GenerateNode.class, GenerateNodeForm.class);
    editor.setFormClassForClass(MaskAddressNode.class,
	DataMaskingNodeForm.class);
    editor
	.setFormClassForClass(MaskEmailNode.class, DataMaskingNodeForm.class);
    editor.setFormClassForClass(RemoveFirstCharsNode.class,
	RemoveFirstCharsNodeForm.class);
    editor.setFormClassForClass(ReplaceAllNode.class,
	DataMaskingNodeForm.class);

    editor.setFormClassForClass(AbsNode.class, AbsNodeForm.class);

    editor.setFormClassForClass(StringInListNode.class,
	StringInListNodeForm.class);

    // Single XPath functions are looked up by path name and given a form on the function object
    // itself, on top of the class-wide XPathNodeForm mapping; a name the runtime lacks returns
    // null and is skipped. The cast expects any function found under these names to be an
    // XPathNode, and any other FuncNode would throw ClassCastException.
    FuncNode func = runtime.findFunc("String/Left");
    if (func != null)
      ((XPathNode) func).setFormClass(XPathLengthForm.class);

    // String/Left and String/Right share XPathLengthForm.
    func = runtime.findFunc("String/Right");
    if (func != null)
      ((XPathNode) func).setFormClass(XPathLengthForm.class);

    // String/Substring gets the start-and-length form.
    func = runtime.findFunc("String/Substring");
    if (func != null)
      ((XPathNode) func).setFormClass(XPathStartLengthForm.class);

    // String/NormalizeSpace gets XPathNothingForm.
    func = runtime.findFunc("String/NormalizeSpace");
    if (func != null)
      ((XPathNode) func).setFormClass(XPathNothingForm.class);

    // String/FormatNumber gets the pattern form.
    func = runtime.findFunc("String/FormatNumber");
    if (func != null)
      ((XPathNode) func).setFormClass(XPathPatternForm.class);

    // String/SubstringAfter and String/SubstringBefore get separate forms, one for the after-value
    // case and one for the before-value case.
    func = runtime.findFunc("String/SubstringAfter");
    if (func != null)
      ((XPathNode) func).setFormClass(XPathAfterValueForm.class);

    func = runtime.findFunc("String/SubstringBefore");
    if (func != null)
      ((XPathNode) func).setFormClass(XPathBeforeValueForm.class);

    // Must stay last so it runs after every type, class and function form above has been set.
    BaseTypeNodeGuiHandler.setupAllTypesFinish(runtime.getNodeTypeManager());
  }
}
