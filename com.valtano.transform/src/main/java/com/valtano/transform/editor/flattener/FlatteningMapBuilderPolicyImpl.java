/*
 * Decides, for each flattened column, whether the map builder generates a mapping expression, by
 * looking up the column's source original path as an element in the input structure.
 */
package com.valtano.transform.editor.flattener;

import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import org.talend.transform.avro.flattener.map.builder.FlatteningMapBuilderPolicy;
import org.talend.transform.avro.flattener.schema.Column;

public class FlatteningMapBuilderPolicyImpl implements FlatteningMapBuilderPolicy {

	private StructNode structure;
	
	public FlatteningMapBuilderPolicyImpl(StructNode structure) {
		this.structure = structure;
	}
	
	/*
	 * Disallow generating mapping expression on 'String' or 'Untyped' elements within maxOccurs context. 
	 */
	@Override
	public boolean generateMappingExpressions(Column column) {
		final String sourceOriginalPath = column.getSourceOriginalPath();
		ElemNode elem = structure.findElem(sourceOriginalPath);
		// A column whose source path matches no element in the structure gets no expression,
		// whatever its context.
		if(elem != null) {
			if( column.hasMaxOccursContext() && ( elem.getDataType() == 0 || elem.getElemType() == 6) ) {
				return false;
			}
			return true;
		}
		return false;
	}

}
