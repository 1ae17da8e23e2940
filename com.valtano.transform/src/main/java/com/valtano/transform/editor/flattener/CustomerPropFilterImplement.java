/*
 * Filters only the custom property "talend.store.path", ignoring case; the flattener wizard
 * registers it before overriding that property.
 */
package com.valtano.transform.editor.flattener;

import org.talend.transform.avro.flattener.CustomPropFilter;

public class CustomerPropFilterImplement implements CustomPropFilter {

    public boolean isFiltered(String _propId) {
        return _propId.equalsIgnoreCase("talend.store.path");
    }

}
