/*
 * Adapts a StructNode element tree to the InputMapElemProvider interface. A map builder can walk
 * it from getRoot through hasChildren and getChildren and read each element's name, namespace,
 * type, occurrence and size. Every query casts its Object argument to ElemNode and forwards to it,
 * so passing anything else throws a ClassCastException.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.avro.flattener.map.builder.InputMapElemProvider;

public class StructInputMapElemProvider implements InputMapElemProvider {
	private StructNode struct;

	public StructInputMapElemProvider(StructNode struct) {
		this.struct = struct;
	}

	@Override
	public Object getRoot() {
		return struct.getRootElem();
	}

	@Override
	public boolean hasChildren(Object elem) {
		ElemNode elemNode = (ElemNode) elem;
		// Enum elements are reported as leaves even when they have child nodes, so a walker never
		// descends into them.
		if (elemNode.isEnum())
			return false;
		if (elemNode.getChildCount() > 0)
			return true;
		else
			return false;
	}

	@Override
	public Object[] getChildren(Object elem) {
		return ((ElemNode) elem).getChildren();
	}

	@Override
	public String getLocalName(Object elem) {
		return ((ElemNode) elem).getLocalName();
	}

	@Override
	public int getNamespaceIndex(Object elem) {
		return ((ElemNode) elem).getNamespaceIndex();
	}

	@Override
	public String getDescription(Object elem) {
		return ((ElemNode) elem).getDescription();
	}

	@Override
	public int getUsedCount(Object elem) {
		// Each element counts as used exactly once, whatever it is.
		return 1;
	}

	@Override
	public int getGroupType(Object elem) {
		return ((ElemNode) elem).getGroupType();
	}

	@Override
	public int getDataType(Object elem) {
		return ((ElemNode) elem).getDataType();
	}

	@Override
	public int getOccurMinTimes(Object elem) {
		return ((ElemNode) elem).getOccurMinTimes();
	}

	@Override
	public int getOccurMaxTimes(Object elem) {
		return ((ElemNode) elem).getOccurMaxTimes();
	}

	@Override
	public int getMinSize(Object elem) {
		return ((ElemNode) elem).getMinSize();
	}

	@Override
	public int getMaxSize(Object elem) {
		return ((ElemNode) elem).getMaxSize();
	}
}
