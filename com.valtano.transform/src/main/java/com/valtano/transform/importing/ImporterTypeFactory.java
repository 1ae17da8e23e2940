/*
 * Builds the table of import kinds for one runtime, which the wizards look up by short name. The
 * constructor registers each kind through add. Before storing a kind, add fills in the target-page
 * title and message for path types 1 and 2. addNodeFiles registers the exported-node kinds, and
 * all of them share NodeFileImporter. The map keeps insertion order, so getAllVisibleImporterTypes
 * returns types in registration order, not sorted by getOrder.
 */
package com.valtano.transform.importing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valtano.transform.rep.avro.AvroSchemaImporter;
import com.valtano.transform.rep.avro.ConfluentAvroSchemaImporter;
import com.valtano.transform.rep.cobol.CobolImporter;
import com.valtano.transform.rep.csv.CsvImporter;
import com.valtano.transform.rep.db.DatabaseImporter;
import com.valtano.transform.rep.db.StudioDatabaseImporter;
import com.valtano.transform.rep.edi.GxmlImporter;
import com.valtano.transform.rep.idocs.SapIDocsImporter;
import com.valtano.transform.rep.idocs.SapIDocsJsonImporter;
import com.valtano.transform.rep.json.JsonSampleImporter;
import com.valtano.transform.rep.json.JsonSchemaImporter;
import com.valtano.transform.rep.json.RestApiImporter;
import com.valtano.transform.rep.xml.XmlSampleImporter;
import com.valtano.transform.rep.xml.XsdImporter;
import com.valtano.transform.runtime.RuntimeEngineInternal;

/**
 * The importer types of a runtime, by short name (the names the import wizards ask for).
 */
public class ImporterTypeFactory
{
    /** Node type and repository folder of structures. */
    public static final int    STRUCT_TYPE      = 150;
    public static final String STRUCT_REPOSITORY = "Structures";

    protected final Map<String, ImporterType> _types = new LinkedHashMap<>();

    /**
     * runtime is used only to look up the representation node types of the CSV and EDI GXML kinds.
     */
    public ImporterTypeFactory(RuntimeEngineInternal runtime)
    {
        // setAllowFileDir lets a folder pass as the source, since checkSource returns null for a
        // directory when this flag is set; path type 2 picks a target folder.
        add(new ImporterType("xsd", "XML Schema (XSD)", 10, XsdImporter::new).setSelectPath(2, STRUCT_TYPE,
            STRUCT_REPOSITORY).setAllowFileDir(true));
        // WSDL reuses XsdImporter but leaves folder sources disallowed, so checkSource rejects a
        // directory.
        add(new ImporterType("wsdl", "WSDL", 11, XsdImporter::new).setSelectPath(2, STRUCT_TYPE, STRUCT_REPOSITORY));
        // Path type 1: the user names one new structure instead of picking a folder.
        add(new ImporterType("xmlSample", "XML Sample Document", 20, XmlSampleImporter::new).setSelectPath(1,
            STRUCT_TYPE, STRUCT_REPOSITORY));
        add(new ImporterType("jsonSample", "JSON Sample Document", 30, JsonSampleImporter::new).setSelectPath(1,
            STRUCT_TYPE, STRUCT_REPOSITORY));
        add(new ImporterType("jsonSchema", "JSON Schema", 31, JsonSchemaImporter::new).setSelectPath(1,
            STRUCT_TYPE, STRUCT_REPOSITORY));
        // Same importer as jsonSchema, but it picks a target folder instead of naming a single
        // structure.
        add(new ImporterType("jsonSwagger", "Swagger / OpenAPI Definitions", 32, JsonSchemaImporter::new)
            .setSelectPath(2, STRUCT_TYPE, STRUCT_REPOSITORY));
        // No file is asked, but a workspace node is, so approveNextPage stays false until an input
        // source has been committed from that page.
        add(new ImporterType("restAPIDefinitions", "REST API Definitions", 33, RestApiImporter::new).setAskFile(false)
            .setWorkspaceNode(RestApiImporter.WORKSPACE_NODE, "REST API definition:").setSelectPath(2, STRUCT_TYPE,
                STRUCT_REPOSITORY));
        // setRepType makes isAskRepProperties true, so the wizard asks for the CSV
        // representation's properties.
        add(new ImporterType("csv", "CSV File", 40, CsvImporter::new).setSelectPath(1, STRUCT_TYPE,
            STRUCT_REPOSITORY).setRepType(runtime.getType(CsvImporter.REP_TYPE)));
        add(new ImporterType("avroSchema", "Avro Schema", 50, AvroSchemaImporter::new).setSelectPath(1,
            STRUCT_TYPE, STRUCT_REPOSITORY));
        // No file and no workspace node: approveNextPage is true here even without an input
        // source.
        add(new ImporterType("ConfluentAvroSchema", "Avro Schemas from a Confluent Schema Registry", 51,
            ConfluentAvroSchemaImporter::new).setAskFile(false).setSelectPath(2, STRUCT_TYPE, STRUCT_REPOSITORY));
        add(new ImporterType("cobol", "COBOL Copybook", 60, CobolImporter::new).setSelectPath(2, STRUCT_TYPE,
            STRUCT_REPOSITORY));
        add(new ImporterType("sapIDocs", "SAP IDocs from an SAP System", 70, SapIDocsImporter::new).setAskFile(false)
            .setSelectPath(2, STRUCT_TYPE, STRUCT_REPOSITORY));
        add(new ImporterType("sapIDocsJson", "SAP IDocs from a JSON File", 71, SapIDocsJsonImporter::new)
            .setSelectPath(2, STRUCT_TYPE, STRUCT_REPOSITORY));
        // Order 65 would sort before the SAP kinds, but the visible list keeps registration order,
        // so it follows sapIDocsJson unless a caller sorts by getOrder.
        add(new ImporterType("ediGxml", "EDI Guideline (GXML)", 65, GxmlImporter::new).setSelectPath(2,
            STRUCT_TYPE, STRUCT_REPOSITORY).setRepType(runtime.getType(GxmlImporter.EDI_REP_TYPE)));
        // Shares GxmlImporter with ediGxml but sets no representation type, so no representation
        // properties are asked.
        add(new ImporterType("ncpdpGxml", "NCPDP Guideline (GXML)", 66, GxmlImporter::new).setSelectPath(2,
            STRUCT_TYPE, STRUCT_REPOSITORY));
        add(new ImporterType("database", "Database Tables", 80, DatabaseImporter::new).setAskFile(false)
            .setDescription("Enter how to connect to the database.").setSelectPath(2, STRUCT_TYPE, STRUCT_REPOSITORY));
        add(new ImporterType("studioDatabase", "Database Tables from a Studio Connection", 81,
            StudioDatabaseImporter::new).setAskFile(false).setDescription("Check the properties of the connection.")
            .setSelectPath(2, STRUCT_TYPE, STRUCT_REPOSITORY));
        // Each node-file kind pairs a node type number with the repository folder the target page
        // shows; structures reuse STRUCT_TYPE and STRUCT_REPOSITORY.
        addNodeFiles("expStruct", "Exported Structures", 90, STRUCT_TYPE, STRUCT_REPOSITORY);
        addNodeFiles("expMap", "Exported Maps", 91, 190, "Maps");
        addNodeFiles("expNamespaceContainer", "Exported Namespace Containers", 92, 220, "Namespaces");
        addNodeFiles("expUserFunc", "Exported User Functions", 93, 211, "Functions");
        addNodeFiles("expDatabase", "Exported Databases", 94, 240, "Databases");
    }

    /** An importer of the program's own node files of nodeType, from repository. */
    protected void addNodeFiles(String shortName, String name, int order, int nodeType, String repository)
    {
        // The lambda captures nodeType, so each importer it creates accepts only nodes of that
        // type; folder sources are allowed and a target folder is picked.
        add(new ImporterType(shortName, name, order, (t, api) -> new NodeFileImporter(t, api, nodeType))
            .setAllowFileDir(true).setSelectPath(2, nodeType, repository));
    }

    protected void add(ImporterType type)
    {
        // Other path types keep whatever texts were set before, null by default.
        if (type.getSelectPathType() == 1)
            type.setSelectPathTexts("New Structure", "Enter the name of the new structure.");
        else if (type.getSelectPathType() == 2)
            type.setSelectPathTexts("Target Folder", "Select the folder the imported nodes go into.");
        // A second type with the same short name replaces the first, keeping the first one's
        // position in the order.
        _types.put(type.getShortName(), type);
    }

    /** The type of that short name, or null. */
    public ImporterType getImporterType(String shortName)
    {
        // Exact, case-sensitive lookup.
        return _types.get(shortName);
    }

    /** The types offered to the user (order not negative), in a new list. */
    public List<ImporterType> getAllVisibleImporterTypes()
    {
        // A new list on each call, so changing it leaves the registry untouched.
        List<ImporterType> list = new ArrayList<>();
        for (ImporterType t : _types.values()) {
            // A negative order hides a type; every type registered here has an order of 10 or
            // more, so all of them are listed.
            if (t.getOrder() >= 0)
                list.add(t);
        }
        return list;
    }
}
