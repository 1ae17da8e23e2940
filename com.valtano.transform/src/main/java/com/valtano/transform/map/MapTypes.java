/*
 * Registers every node type of maps and test cases with the type manager, under the fixed numbers
 * other code creates nodes by, such as getType(201) and getType(202). Only the map type gets a
 * repository name, an editor id and an entry in TransformCapSet as a selectable map kind. The map
 * and map element types are both marked as search objects in cap category 10, while the remaining
 * types get nothing beyond number, name and class.
 */
package com.valtano.transform.map;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.NodeTypeManager;
import com.valtano.transform.MapType;
import com.valtano.transform.TransformCapSet;
import com.valtano.transform.expr.ExprMapElemRefNode;
import com.valtano.transform.testsuite.TestCaseNode;
import com.valtano.transform.testsuite.TestCaseValueNode;

/**
 * Registers the node types of maps (190 map, 200 element, 201 parent-map header, 202 parent map,
 * 231 element reference, 282 value-map element) and of test cases (262 case, 263 root, 264 inputs,
 * 265 outputs, 266 value).
 */
public class MapTypes
{
    public static void addTypes(AppRuntime runtime, NodeTypeManager types)
    {
        BaseTypeNode map = new BaseTypeNode(runtime, 190, "Map", StandardMapNodeImpl.class);
        map.setRepositoryType("Maps");
        map.setEditorId("com.valtano.transform.mapEditor");
        map.setCapCategory(10);
        map.setSearchObject(true);
        types.addType(map);
        // This entry is what offers StandardMapNodeImpl as the "Standard Map" kind alongside any
        // other registered map types.
        TransformCapSet.getInstance().addMapType(
            new MapType(StandardMapNodeImpl.class, "Standard Map", "A map from an input structure to an output structure"));
        BaseTypeNode elem = new BaseTypeNode(runtime, 200, "Map Element", MapElemNode.class);
        elem.setCapCategory(10);
        elem.setSearchObject(true);
        types.addType(elem);
        types.addType(new BaseTypeNode(runtime, 201, "Parent Maps", MapRefHeaderNode.class));
        types.addType(new BaseTypeNode(runtime, 202, "Parent Map", MapRefNode.class));
        types.addType(new BaseTypeNode(runtime, 231, "Map Element Reference", ExprMapElemRefNode.class));
        types.addType(new BaseTypeNode(runtime, 282, "Value", ValueMapElemNode.class));
        // Four test-case types share TestCaseNode and differ only in type number and name.
        types.addType(new BaseTypeNode(runtime, 262, "Test Case", TestCaseNode.class));
        types.addType(new BaseTypeNode(runtime, 263, "Test Cases", TestCaseNode.class));
        types.addType(new BaseTypeNode(runtime, 264, "Test Inputs", TestCaseNode.class));
        types.addType(new BaseTypeNode(runtime, 265, "Test Outputs", TestCaseNode.class));
        types.addType(new BaseTypeNode(runtime, 266, "Test Value", TestCaseValueNode.class));
    }
}
