/*
 * Builds Eclipse plugin XML fragments that contribute import and export wizards to the workbench.
 * setupImporterTypesForGui first looks up each known importer type in the runtime's factory. For
 * every type it finds whose order is not negative, it appends a wizard element, and it attaches
 * the properties page classes that type's import wizard will show. It then appends fixed elements
 * for five export wizards. Each pass is wrapped in one extension with a category taken from the
 * runtime capabilities and handed to GuiUtils.addContribution with the editor; _wizardSb holds the
 * elements of the current pass only.
 */
package com.valtano.transform.importing;

import com.valtano.base.Cap;
import com.valtano.gui.GuiUtils;
import com.valtano.gui.wizard.RestApiNodeSourcePage;
import com.valtano.transform.db.DatabaseNodeForm;
import com.valtano.transform.exporting.ExportMapCsvWizard;
import com.valtano.transform.exporting.ExportStructAvroWizard;
import com.valtano.transform.exporting.ExportStructCsvWizard;
import com.valtano.transform.exporting.ExportStructJavaXStreamWizard;
import com.valtano.transform.exporting.ExportStudioSchemaWizard;
import com.valtano.transform.rep.EncodingRepPropsPage;
import com.valtano.transform.rep.avro.ConfluentAvroSchemaImporterConnPropsPage;
import com.valtano.transform.rep.avro.ConfluentAvroSchemaImporterFilterPage;
import com.valtano.transform.rep.db.DatabaseTableSelectPage;
import com.valtano.transform.rep.delimited.CobolImporterPropsPage;
import com.valtano.transform.rep.delimited.CobolRecordSelectPage;
import com.valtano.transform.rep.idocs.SapIDocsImporterConnPropsPage;
import com.valtano.transform.rep.idocs.SapIDocsImporterSearchPage;
import com.valtano.transform.rep.xml.XsdImporterPropsPage;
import com.valtano.transform.runtime.RuntimeEngineInternal;

public class ImporterTypesCreatorGui
{

  /**
   * Set by each pass and read by registerExtension and finishRegistration for the capabilities and
   * the editor.
   */
  RuntimeEngineInternal _runtime;
  /**
   * Importer type factory taken from the runtime; only the import pass sets and uses it.
   */
  ImporterTypeFactory   _factory;

  /**
   * Collects wizard elements for the current pass; finishRegistration copies it into the
   * contribution, so it must be fresh before each pass.
   */
  StringBuffer          _wizardSb;

  protected void registerExtension(ImporterType it, Class wizardClass)
  {
    // Types with a negative order get no wizard entry, but the callers below still attach
    // properties pages to them.
    if (it.getOrder() < 0)
    {
      return;
    }
    Cap cap = _runtime.getCapabilities();
    // Each element carries the type's name, short name and wizard class name, plus the
    // capabilities object.
    _wizardSb.append(GuiUtils.createWizardElement(it.getName(), it.getShortName(), wizardClass.getName(), cap));
  }

  protected void finishRegistration(String extPoint)
  {
    Cap cap = _runtime.getCapabilities();

    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?eclipse version=\"3.4\"?><plugin>\n"); //$NON-NLS-1$

    // The extension id is fixed as 'transform', while its name and the category's id and name come
    // from Cap.
    sb.append("<extension id='transform' name='" + cap.getCategoryName() + "'" //$NON-NLS-1$//$NON-NLS-2$
        + " point='" + extPoint + "'>\n"); //$NON-NLS-1$//$NON-NLS-2$
    sb.append("<category  id='" + cap.getCategoryId() + "' " //$NON-NLS-1$ //$NON-NLS-2$
        + " name='" + cap.getCategoryName() + "'>" //$NON-NLS-1$ //$NON-NLS-2$
        + " </category>\n"); //$NON-NLS-1$
    sb.append(_wizardSb);

    sb.append("\n</extension></plugin>"); //$NON-NLS-1$

    // Called once per pass, so the editor receives one contribution for import wizards and one for
    // export wizards.
    GuiUtils.addContribution(_runtime.getEditor(), sb.toString());
  }

  /**
   * @param runtime
   */
  public void setupImporterTypesForGui(RuntimeEngineInternal runtime)
  {
    _wizardSb = new StringBuffer();
    doImporterTypesForGui(runtime);

    // A new buffer is needed here; reusing the first would register the import wizards again under
    // the export extension point.
    _wizardSb = new StringBuffer();
    doExporterTypesForGui(runtime);
  }

  /**
   * Each importer type is optional: when getImporterType returns null, that type's wizard and
   * pages are skipped. Page classes are added in the order written, e.g. DatabaseNodeForm then
   * DatabaseTableSelectPage for "database".
   */
  protected void doImporterTypesForGui(RuntimeEngineInternal runtime)
  {
    // Kept in fields so registerExtension and finishRegistration can reach the runtime and the
    // factory.
    _runtime = runtime;
    _factory = runtime.getImporterTypeFactory();

    // The xsd and wsdl types share XsdImporterPropsPage as their only properties page.
    ImporterType it = _factory.getImporterType("xsd"); //$NON-NLS-1$
    if (it != null)
    {
      registerExtension(it, ImportWizardXsd.class);
      it.addImporterPropsPageClass(XsdImporterPropsPage.class);
    }

    it = _factory.getImporterType("wsdl");
    if (it != null)
    {
      registerExtension(it, ImportWizardWsdl.class);
      it.addImporterPropsPageClass(XsdImporterPropsPage.class);
    }

    it = _factory.getImporterType("database"); //$NON-NLS-1$
    if (it != null)
    {
      registerExtension(it, ImportWizardDatabase.class);
      it.addImporterPropsPageClass(DatabaseNodeForm.class);
      // The properties node type comes from runtime.getType(240) and is set between the two page
      // classes; the "studioDatabase" block repeats this setup.
      it.setImporterPropsNodeType(runtime.getType(240));
      it.addImporterPropsPageClass(DatabaseTableSelectPage.class);
    }

    it = _factory.getImporterType("cobol"); //$NON-NLS-1$
    if (it != null)
    {
      registerExtension(it, ImportWizardCobol.class);
      it.addImporterPropsPageClass(CobolImporterPropsPage.class);
      it.addImporterPropsPageClass(CobolRecordSelectPage.class);
    }

    it = _factory.getImporterType("xmlSample");
    if (it != null)
    {
      registerExtension(it, ImportWizardXmlSample.class);
      it.addImporterPropsPageClass(EncodingRepPropsPage.class);
    }

    it = _factory.getImporterType("jsonSample");
    if (it != null)
    {
      registerExtension(it, ImportWizardJsonSample.class);
      it.addImporterPropsPageClass(EncodingRepPropsPage.class);
    }

    // The JSON Swagger and JSON Schema types register only a wizard, with no properties page
    // classes.
    it = _factory.getImporterType("jsonSwagger");
    if (it != null)
    {
      registerExtension(it, ImportWizardJsonSwagger.class);
    }

    it = _factory.getImporterType("jsonSchema");
    if (it != null)
    {
      registerExtension(it, ImportWizardJsonSchema.class);
    }

    it = _factory.getImporterType("restAPIDefinitions");
    if (it != null)
    {
      registerExtension(it, ImportWizardRestApiDefinitions.class);
      // REST API definitions get a workspace node source page class rather than properties pages.
      it.setWorkSpaceNodeSourcePageClass(RestApiNodeSourcePage.class);
    }

    // From here through "expDatabase", each type registers only its wizard.
    it = _factory.getImporterType("csv");
    if (it != null)
    {
      registerExtension(it, ImportWizardCsv.class);
    }

    it = _factory.getImporterType("ediGxml");
    if (it != null)
    {
      registerExtension(it, ImportWizardEdi.class);
    }

    it = _factory.getImporterType("ncpdpGxml");
    if (it != null)
    {
      registerExtension(it, ImportWizardNcpdp.class);
    }

    it = _factory.getImporterType("expStruct");
    if (it != null)
    {
      registerExtension(it, ImportWizardExpStruct.class);
    }
    it = _factory.getImporterType("expMap");
    if (it != null)
    {
      registerExtension(it, ImportWizardExpMap.class);
    }
    it = _factory.getImporterType("expNamespaceContainer");
    if (it != null)
    {
      registerExtension(it, ImportWizardExpNamespaceContainer.class);
    }
    it = _factory.getImporterType("expUserFunc");
    if (it != null)
    {
      registerExtension(it, ImportWizardExpUserFunc.class);
    }
    it = _factory.getImporterType("expDatabase");
    if (it != null)
    {
      registerExtension(it, ImportWizardExpDatabase.class);
    }

    it = _factory.getImporterType("sapIDocs");
    if (it != null)
    {
      registerExtension(it, ImportWizardSapIDocs.class);
      // SAP IDocs adds a connection page and then a search page; ImportWizardSapIDocs can drop the
      // first page it is asked to add when built with its bypass flag.
      it.addImporterPropsPageClass(SapIDocsImporterConnPropsPage.class);
      it.addImporterPropsPageClass(SapIDocsImporterSearchPage.class);
    }
    it = _factory.getImporterType("sapIDocsJson");
    if (it != null)
    {
      registerExtension(it, ImportWizardSapIDocsJson.class);
    }

    it = _factory.getImporterType("avroSchema");
    if (it != null)
    {
      registerExtension(it, ImportWizardAvroSchema.class);
    }

    it = _factory.getImporterType("studioDatabase"); //$NON-NLS-1$
    if (it != null)
    {
      // Uses the same properties pages and node type as "database", plus
      // StudioDatabaseConnectionNodeSourcePage as the workspace node source page for choosing a
      // connection.
      registerExtension(it, ImportWizardStudioDatabaseConnection.class);
      it.addImporterPropsPageClass(DatabaseNodeForm.class);
      it.setImporterPropsNodeType(runtime.getType(240));
      it.addImporterPropsPageClass(DatabaseTableSelectPage.class);
      // Set the wizard to select the source to use from the list of Studio
      // connections
      it.setWorkSpaceNodeSourcePageClass(StudioDatabaseConnectionNodeSourcePage.class);

    }

    it = _factory.getImporterType("ConfluentAvroSchema");
    if (it != null)
    {
      registerExtension(it, ImportWizardConfluentAvroSchema.class);
      // Confluent Avro schema import adds a connection page followed by a filter page.
      it.addImporterPropsPageClass(ConfluentAvroSchemaImporterConnPropsPage.class);
      it.addImporterPropsPageClass(ConfluentAvroSchemaImporterFilterPage.class);
    }

    // Wraps every import wizard element gathered above in one extension on the Eclipse import
    // wizards extension point.
    finishRegistration("org.eclipse.ui.importWizards"); //$NON-NLS-1$
  }

  /**
   * Export wizards are not looked up in the factory: all five are always appended, each with a
   * message-based label, a fixed short id such as "struct_csv" and the wizard class name.
   */
  protected void doExporterTypesForGui(RuntimeEngineInternal runtime)
  {
    // Runtime is reassigned so this pass works even when called without the import pass.
    _runtime = runtime;
    Cap cap = _runtime.getCapabilities();

    _wizardSb.append(GuiUtils.createWizardElement(GuiMessages.ImporterTypesCreatorGui_StructToCSVExport, "struct_csv",
        ExportStructCsvWizard.class.getName(), cap));
    _wizardSb.append(GuiUtils.createWizardElement(GuiMessages.ImporterTypesCreatorGui_StructToJavaXStreamExport,
        "struct_javaXstream", ExportStructJavaXStreamWizard.class.getName(), cap));
    _wizardSb.append(GuiUtils.createWizardElement(GuiMessages.ImporterTypesCreatorGui_StructToAvroExport, "struct_avro",
        ExportStructAvroWizard.class.getName(), cap));
    _wizardSb.append(GuiUtils.createWizardElement(GuiMessages.ImporterTypesCreatorGui_MapToCSVExport, "map_csv",
        ExportMapCsvWizard.class.getName(), cap));
    _wizardSb.append(GuiUtils.createWizardElement(GuiMessages.ImporterTypesCreatorGui_StudioShemaExport,
        "struct_studioSchema", ExportStudioSchemaWizard.class.getName(), cap));

    // Wraps the export elements in an extension on the export wizards extension point, so they are
    // offered in the workbench export dialog.
    finishRegistration("org.eclipse.ui.exportWizards"); //$NON-NLS-1$

  }

}
