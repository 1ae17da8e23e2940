/*
 * Writes a structure or a map as CSV through Apache Commons CSV. The output is a header row, then
 * one row per element found by a recursive depth-first walk from the root. Each row carries a
 * slash path built from its ancestors' names. Each writer flushes the printer but never closes it,
 * so the Writer stays open for the caller.
 */
package com.valtano.transform.exporting;

import com.valtano.transform.Types;
import com.valtano.transform.expr.ExprHolderNode;
import com.valtano.transform.map.MapElemNode;
import com.valtano.transform.map.MapNode;
import com.valtano.transform.struct.ElemNode;
import com.valtano.transform.struct.StructNode;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * The CSV listings of the CSV export: a structure's elements with their properties, a map's
 * output elements with their expressions, one row per element, depth first. Paths are element
 * names from the root, attributes with '@'.
 */
public class CsvListing
{
    public static void writeStruct(StructNode struct, Writer out) throws IOException
    {
        CSVPrinter csv = new CSVPrinter(out, CSVFormat.DEFAULT);
        csv.printRecord("Path", "Kind", "Group", "Data type", "Min occurs", "Max occurs", "Size", "Documentation");
        // A structure without a root element yields only the header row.
        if (struct.getRootElem() != null)
            writeElem(csv, struct.getRootElem(), "");
        csv.flush();
    }

    protected static void writeElem(CSVPrinter csv, ElemNode elem, String parentPath) throws IOException
    {
        // Element type 1 marks an attribute, so a child attribute id under the root order gives
        // the path /order/@id.
        String path = path(parentPath, elem.getName(), elem.getElemType() == 1);
        // A negative max occurs is written as "unbounded", and a null documentation as an empty
        // cell.
        csv.printRecord(path, elem.getElemTypeAsString(), elem.getGroupTypeAsString(), Types.typeToString(elem.getDataType()),
            elem.getOccurMinTimes(), elem.getOccurMaxTimes() < 0 ? "unbounded" : elem.getOccurMaxTimes(),
            elem.getSizeText(), elem.getDocumentation() == null ? "" : elem.getDocumentation());
        for (int i = 0; i < elem.getChildCount(); i++)
            writeElem(csv, (ElemNode)elem.getChildAt(i), path);
    }

    public static void writeMap(MapNode map, Writer out) throws IOException
    {
        CSVPrinter csv = new CSVPrinter(out, CSVFormat.DEFAULT);
        csv.printRecord("Path", "Loop", "Condition", "Value");
        if (map.getOutputMapElem() != null)
            writeMapElem(csv, map.getOutputMapElem(), "");
        csv.flush();
    }

    protected static void writeMapElem(CSVPrinter csv, MapElemNode elem, String parentPath) throws IOException
    {
        ElemNode structElem = elem.getElemNode();
        // The attribute marker comes from the linked structure element; a map element with no
        // linked element is written as a plain element.
        String path = path(parentPath, elem.getName(), structElem != null && structElem.getElemType() == 1);
        csv.printRecord(path, elem.getExprText(ExprHolderNode.EXPR_LOOP), elem.getExprText(ExprHolderNode.EXPR_CONDITION),
            elem.getExprText(ExprHolderNode.EXPR_VALUE));
        for (MapElemNode c : elem.getMapElemChildren())
            writeMapElem(csv, c, path);
    }

    public static String path(String parentPath, String name, boolean attribute)
    {
        // An empty parent path gives a root path with a leading slash: ("", "a", false) gives /a.
        return parentPath + (attribute ? "/@" : "/") + name;
    }
}
