/*
 * Filters a flattener property id, ignoring case: at the root only "talend.original.name" is
 * filtered, and elsewhere only "talend.store.path" is.
 */
package com.valtano.transform.editor.flattener;

import org.talend.transform.avro.flattener.CustomPropertyFilter;

public class CustomPropertyFilterImpl implements CustomPropertyFilter {
	@Override
	public boolean isFiltered(String propId, boolean isRoot) {
		if(isRoot) {
			return propId.equalsIgnoreCase("talend.original.name");
		} else {
			return propId.equalsIgnoreCase("talend.store.path");
		}
	}
}
