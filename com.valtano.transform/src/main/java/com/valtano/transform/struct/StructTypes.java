/*
 * Registers node types with the type manager: the structure, its two headers, document references
 * and elements, a table of representation types, the namespace types and the database type. Each
 * one is a BaseTypeNode, or a subclass of it, built from the runtime, a type number, a display
 * name and the node class it creates.
 */
package com.valtano.transform.struct;

import com.valtano.base.AppRuntime;
import com.valtano.base.BaseNodeImpl;
import com.valtano.base.BaseTypeNode;
import com.valtano.base.NodeTypeManager;
import com.valtano.transform.db.DatabaseTypeNode;
import com.valtano.transform.doc.DocRefNode;
import com.valtano.transform.namespacecontainer.NamespaceContainerNode;
import com.valtano.transform.namespacecontainer.NamespaceNode;
import com.valtano.transform.rep.avro.AvroRepNode;
import com.valtano.transform.rep.cobol.CobolRepNode;
import com.valtano.transform.rep.csv.CsvRepNode;
import com.valtano.transform.rep.delimited.DelimitedRepNode;
import com.valtano.transform.rep.edi.EdiRepNode;
import com.valtano.transform.rep.hl7v2.HL7V2RepNode;
import com.valtano.transform.rep.idocs.SapIDocsRepNode;
import com.valtano.transform.rep.json.JsonRepNode;
import com.valtano.transform.rep.map.MapRepNode;
import com.valtano.transform.rep.ncpdp.NcpdpRepNode;
import com.valtano.transform.rep.xml.XmlRepNode;

/**
 * The node types of structures, representations, sample document references, namespaces and
 * database definitions.
 */
public class StructTypes
{
    public static void addTypes(AppRuntime runtime, NodeTypeManager types)
    {
        // The structure type is the only one here given a repository type, editor id, capability
        // category and search flag all together.
        BaseTypeNode struct = new BaseTypeNode(runtime, 150, "Structure", StructNodeImpl.class);
        struct.setRepositoryType("Structures");
        struct.setEditorId("com.valtano.transform.structEditor");
        struct.setCapCategory(11);
        struct.setSearchObject(true);
        types.addType(struct);
        // The header types reuse StructNodeImpl's constants, so getHeader's lookups and these
        // registrations share the same numbers.
        types.addType(new BaseTypeNode(runtime, StructNodeImpl.REPS_HEADER, "Representations", BaseNodeImpl.class));
        types.addType(new BaseTypeNode(runtime, StructNodeImpl.DOCREFS_HEADER, "Sample Documents", BaseNodeImpl.class));
        types.addType(new BaseTypeNode(runtime, 166, "Document Reference", DocRefNode.class));
        types.addType(new BaseTypeNode(runtime, 167, "Element", ElemNode.class));

        // Each row holds a type number, a display name and a node class, which the loop below
        // reads back by position.
        Object[][] reps = { { 171, "EDI", EdiRepNode.class }, { 172, "XML", XmlRepNode.class },
            { 173, "Flat", DelimitedRepNode.class }, { 174, "Database", DeletedDatabaseRepNode.class },
            { 175, "Deleted", RepNode.class }, { 176, "NCPDP", NcpdpRepNode.class }, { 177, "JSON", JsonRepNode.class },
            { 178, "Map", MapRepNode.class }, { 179, "Avro", AvroRepNode.class }, { 180, "COBOL", CobolRepNode.class },
            { 181, "SAP IDoc", SapIDocsRepNode.class }, { 182, "HL7 V2", HL7V2RepNode.class },
            { 183, "CSV", CsvRepNode.class } };
        for (Object[] r : reps) {
            int n = (Integer)r[0];
            // The last argument is true only for 174 and 175, the Database and Deleted rows; a row
            // whose first entry is not an Integer would fail the cast.
            types.addType(new RepTypeNode(runtime, n, (String)r[1], (Class<?>)r[2], n == 174 || n == 175));
        }

        BaseTypeNode nsc = new BaseTypeNode(runtime, 220, "Namespace Container", NamespaceContainerNode.class);
        nsc.setRepositoryType("Namespaces");
        nsc.setEditorId("com.valtano.transform.namespaceContainerEditor");
        types.addType(nsc);
        // the namespace editor's capability category (bit 2 offers "New Namespace")
        BaseTypeNode ns = new BaseTypeNode(runtime, 221, "Namespaces", NamespaceNode.class);
        ns.setCapCategory(14);
        types.addType(ns);
        // The variable is reused for type 222, registered with the same class and capability
        // category as 221.
        ns = new BaseTypeNode(runtime, 222, "Namespace", NamespaceNode.class);
        ns.setCapCategory(14);
        types.addType(ns);
        // The database type is added last as a DatabaseTypeNode built from the runtime alone.
        types.addType(new DatabaseTypeNode(runtime));
    }
}
