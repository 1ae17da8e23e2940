package com.valtano.transform.map;

import org.eclipse.core.resources.IFolder;

import com.valtano.transform.TransformMainNode;
import com.valtano.transform.doc.DocRefHolder;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.runtime.rep.RepRuntime;
import com.valtano.transform.struct.RepNode;
import com.valtano.transform.struct.StructNode;

/**
 * A map (type 190): an input and an output structure, each mirrored by a tree of MapElemNodes whose
 * expressions (on the output side) say how the output is made from the input.
 */
public interface MapNode extends DocRefHolder, TransformMainNode
{
    StructNode getInputStruct();

    void setInputStruct(StructNode struct);

    StructNode getOutputStruct();

    void setOutputStruct(StructNode struct);

    RepNode getInputRep();

    void setInputRep(RepNode rep);

    RepNode getOutputRep();

    void setOutputRep(RepNode rep);

    /** The runtime of the output representation, which writes the map's output; null without one. */
    RepRuntime getEffectiveOutputRepRuntime();

    MapElemNode getInputMapElem();

    MapElemNode getOutputMapElem();

    boolean isInputShowOnlyVisibleElems();

    void setInputShowOnlyVisibleElems(boolean show);

    boolean isOutputShowOnlyVisibleElems();

    void setOutputShowOnlyVisibleElems(boolean show);

    boolean isUseStructValidation();

    void setUseStructValidation(boolean use);

    boolean isUseOutputValidation();

    void setUseOutputValidation(boolean use);

    boolean isInputUseMapForDocs();

    void setInputUseMapForDocs(boolean use);

    boolean isOutputUseMapForDocs();

    void setOutputUseMapForDocs(boolean use);

    IFolder getInputDocFolder();

    void setInputDocFolder(IFolder folder);

    IFolder getOutputDocFolder();

    void setOutputDocFolder(IFolder folder);

    MapNode getNextMap();

    void setNextMap(MapNode map);

    /** True when the sample documents of docRef's side are kept with the map. */
    boolean isUseMapForDocs(DocRefNode docRef);

    /** Sets the use-map-for-documents flag of docRef's side. */
    void setUseMapForDocs(DocRefNode docRef, boolean use);

    /** Brings the element trees in line with the structures and checks every expression. */
    void uiValidate(int options);
}
