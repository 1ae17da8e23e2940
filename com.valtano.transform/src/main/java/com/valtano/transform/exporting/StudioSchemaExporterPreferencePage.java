/*
 * Preference page for the schema export flattening options, where most editors are enabled only
 * while certain checkboxes are ticked. Each such checkbox gets a listener that records its current
 * state in _localPrefValues, because the preference store changes only when the page is saved.
 * FieldEditorRegistry pairs each editor with an Enabler that reads those recorded states. Its
 * update() re-evaluates every editor after each click, after the page is built and after defaults
 * are restored. DefaultEnabler tests one recorded checkbox, and CompositeEnabler combines several
 * with and/or logic.
 */
package com.valtano.transform.exporting;

import com.valtano.transform.TransformPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class StudioSchemaExporterPreferencePage extends FieldEditorPreferencePage implements
    IWorkbenchPreferencePage
{
    private FieldEditorRegistry _registry;
    /**
     * Live checkbox states keyed by preference name; an entry exists only for editors passed to
     * addButtonListener, and every DefaultEnabler must name one of them, since a missing entry
     * cannot be unboxed to a boolean.
     */
    private Map<String, Boolean> _localPrefValues =  new HashMap<String, Boolean>();

    public StudioSchemaExporterPreferencePage()
    {
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(TransformPlugin.getDefault().getPreferenceStore());
    }

    @Override
    public void init(IWorkbench workbench)
    {
    }

    private void resetLocalPrefValue(String prefId)
    {
        // Seeds the entry from the stored value, so enablement is right before any click.
        _localPrefValues.put(prefId, getPreferenceStore().getBoolean(prefId));
    }
    
    private void resetLocalPrefDefaultValue(String prefId)
    {
        // Uses the store default rather than the saved value, matching what performDefaults puts
        // in the editors.
        _localPrefValues.put(prefId, getPreferenceStore().getDefaultBoolean(prefId));
    }
    
    private void setLocalPrefValue(String prefId, boolean value)
    {
        _localPrefValues.put(prefId, value);
    }

    private void addButtonListener(final BooleanFieldEditor editor)
    {
        final Button button = (Button) editor.getDescriptionControl(this.getFieldEditorParent());
        button.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Records the new state before update, so the enablers see the click at once
                // without waiting for the value to be stored.
                setLocalPrefValue(editor.getPreferenceName(), button.getSelection());
                _registry.update();
            }
        });
        // The entry is seeded at build time, and the final update in createFieldEditors relies on
        // it.
        resetLocalPrefValue(editor.getPreferenceName());
    }

    @Override
    protected void createFieldEditors()
    {
        Composite fieldEditorParent = getFieldEditorParent();

        // Every editor registered without an explicit enabler is enabled only while manual
        // settings is ticked.
        Enabler defaultEnabler = new DefaultEnabler("com.valtano.transform.exporting.useManualSettings");
        // The registry must exist before any register call below and before a checkbox click calls
        // update.
        _registry = new FieldEditorRegistry(fieldEditorParent, defaultEnabler);

        // General settings
        addField(new BooleanFieldEditor(
            "com.valtano.transform.exporting.cleanupColumnNames",
            GuiMessages.StudioSchemaExporter_CleanupColumnNames,
            fieldEditorParent));
        
        // Flatten settings
        BooleanFieldEditor manualSettingsFieldEditor = new BooleanFieldEditor(
            "com.valtano.transform.exporting.useManualSettings",
            GuiMessages.StudioSchemaExporter_ManualSettings,
            fieldEditorParent);
        addButtonListener(manualSettingsFieldEditor);
        addField(manualSettingsFieldEditor);
        
        addSeparator(fieldEditorParent, 2, 20);
        
        
        BooleanFieldEditor mainBranchFieldEditor = new BooleanFieldEditor(
            "com.valtano.transform.exporting.allowMainBranchMaxLoopDepth",
            GuiMessages.StudioSchemaExporter_AllowMainBranchMaxLoopDepth,
            fieldEditorParent);
        addButtonListener(mainBranchFieldEditor);
        addField(_registry.register(mainBranchFieldEditor));
        
        
        IntegerFieldEditor mainDepthLoopFieldEditor = new IntegerFieldEditor(
            "com.valtano.transform.exporting.mainBranchMaxLoopDepth",
            GuiMessages.StudioSchemaExporter_MainBranchMaxLoopDepth,
            fieldEditorParent,
            100);
        Enabler maxLoopDepthEnabler = new DefaultEnabler("com.valtano.transform.exporting.allowMainBranchMaxLoopDepth");
        // Two enablers select the varargs register, which combines them with and: the depth field
        // is enabled only when manual settings and the main branch limit are both ticked.
        addField(_registry.register(mainDepthLoopFieldEditor, defaultEnabler, maxLoopDepthEnabler));
        
        addSeparator(fieldEditorParent, 2, 20);
        
        
        IntegerFieldEditor firstValuesFieldEditor = new IntegerFieldEditor(
            "com.valtano.transform.exporting.nbrOfFirstValues",
            GuiMessages.StudioSchemaExporter_NumberOfFirstValues,
            fieldEditorParent,
            100);
        // Outside 1 to 20 the integer editor reports an invalid value; the 100 passed above is the
        // text length limit, not a bound.
        firstValuesFieldEditor.setValidRange(1, 20);
        addField(_registry.register(firstValuesFieldEditor));
        
        
        BooleanFieldEditor maxOccursFieldEditor = new BooleanFieldEditor(
            "com.valtano.transform.exporting.priorityToMaxOccursIfDefined",
            GuiMessages.StudioSchemaExporter_PriorityToMaxOccursIfDefined,
            fieldEditorParent);
        addField(_registry.register(maxOccursFieldEditor));
        
        addSeparator(fieldEditorParent, 2, 20);
        
        addField(_registry.register(new BooleanFieldEditor(
            "com.valtano.transform.exporting.allowConcat",
            GuiMessages.StudioSchemaExporter_AllowConcat,
            fieldEditorParent)));
        
        addSeparator(fieldEditorParent, 2, 20);
        
        
        BooleanFieldEditor allowMultiOuputFieldEditor = new BooleanFieldEditor(
            "com.valtano.transform.exporting.allowMultipleOutputForLoop",
            GuiMessages.StudioSchemaExporter_AllowMultiOutputForLoop,
            fieldEditorParent);
        addButtonListener(allowMultiOuputFieldEditor);
        addField(_registry.register(allowMultiOuputFieldEditor));
        
        
        BooleanFieldEditor allowMultiOuputChoiceFieldEditor = new BooleanFieldEditor(
            "com.valtano.transform.exporting.allowMultipleOutputForUnion",
            GuiMessages.StudioSchemaExporter_AllowMultiOutputForUnion,
            fieldEditorParent);
        addButtonListener(allowMultiOuputChoiceFieldEditor);
        addField(_registry.register(allowMultiOuputChoiceFieldEditor));
        
        
        IntegerFieldEditor outputBranchDepthThresholdFieldEditor = new IntegerFieldEditor(
            "com.valtano.transform.exporting.outputBranchDepthThreshold",
            GuiMessages.StudioSchemaExporter_OutputBranchDepthThreshold,
            fieldEditorParent,
            100);
        // Mode true combines the parts with or, so the output options need at least one of the
        // loop or union multiple-output flags. Together with defaultEnabler, manual on with loop
        // off and union on gives enabled, while manual on with both flags off gives disabled.
        Enabler outputParamsEnabler = new CompositeEnabler(true,
                new DefaultEnabler("com.valtano.transform.exporting.allowMultipleOutputForLoop"),
                new DefaultEnabler("com.valtano.transform.exporting.allowMultipleOutputForUnion"));
        addField(_registry.register(outputBranchDepthThresholdFieldEditor, defaultEnabler, outputParamsEnabler));
        
        IntegerFieldEditor maxNbrOutputFieldEditor = new IntegerFieldEditor(
            "com.valtano.transform.exporting.maxNumberOfOutput",
            GuiMessages.StudioSchemaExporter_MaxNumberOfOutput,
            fieldEditorParent,
            100);
        maxNbrOutputFieldEditor.setValidRange(1, 100);
        addField(_registry.register(maxNbrOutputFieldEditor, defaultEnabler, outputParamsEnabler));

       
        ComboFieldEditor outputParentColFieldEditor = new ComboFieldEditor(
            "com.valtano.transform.exporting.outputParentColumns",
            GuiMessages.StudioSchemaExporter_OutputParentColumns,
            StudioSchemaPreferences.OUTPUT_PARENT_COLUMNS_ENTRIES,
            fieldEditorParent);
        addField(_registry.register(outputParentColFieldEditor, defaultEnabler, outputParamsEnabler));
        
        
        // Applies the initial enablement from the seeded states once every editor is registered.
        _registry.update();
    }

    @Override
    protected void performDefaults()
    {
        // super resets the editors' shown values; the mirror is then reset to the store defaults
        // so enablement agrees with them, and update applies it.
        super.performDefaults();
        for (String prefId : _localPrefValues.keySet())
        {
            resetLocalPrefDefaultValue(prefId);
        }
        _registry.update();
    }
    
    /**
     * Draws a horizontal line across two grid columns with a 20 pixel height hint, used to group
     * related options.
     */
    private void addSeparator(final Composite parent, final int span, final int height)
    {
        Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
        layoutData.horizontalSpan = span;
        layoutData.heightHint = height;
        label.setLayoutData(layoutData);
    }

    @Override
    public void dispose()
    {
        _registry.dispose();
        super.dispose();
    }
    
    /**
     * Keeps each registered editor with the Enabler that decides whether the editor and its label
     * are enabled on the shared parent.
     */
    private class FieldEditorRegistry
    {
        private Composite parent;
        private Map<FieldEditor, Enabler> editors = new HashMap<FieldEditor, Enabler>();
        private Enabler defaultEnabler;

        public FieldEditorRegistry(Composite parent, Enabler defaultEnabler)
        {
            this.parent = parent;
            this.defaultEnabler = defaultEnabler;
        }

        public FieldEditor register(FieldEditor editor)
        {
            // A single enabler resolves to the two-argument overload rather than the varargs one,
            // so the default enabler is stored as is.
            return register(editor, defaultEnabler);
        }

        public FieldEditor register(FieldEditor editor, Enabler enabler)
        {
            // Registering the same editor again replaces its enabler; the editor is returned so
            // the call can sit inside addField.
            editors.put(editor, enabler);
            return editor;
        }

        public FieldEditor register(FieldEditor editor, Enabler... enablers)
        {
            // Several enablers are wrapped in a CompositeEnabler in and mode.
            Enabler compositeEnabler = new CompositeEnabler(enablers);
            editors.put(editor, compositeEnabler);
            return editor;
        }

        public void update()
        {
            // HashMap order is unspecified, which does not matter because each editor's state
            // depends only on its own enabler.
            for (Map.Entry<FieldEditor, Enabler> entry : editors.entrySet())
            {
                entry.getKey().setEnabled(entry.getValue().isEnabled(), parent);
            }
        }

        public void dispose()
        {
            editors.clear();
            parent = null;
        }
    }
    
    private interface Enabler
    {
        boolean isEnabled();
    }

    private class DefaultEnabler implements Enabler
    {
        private String prefId;
        private boolean reversed;

        public DefaultEnabler(String prefId)
        {
            this(prefId, false);
        }
        
        public DefaultEnabler(String prefId, boolean reversed)
        {
            this.prefId = prefId;
            this.reversed = reversed;
        }

        @Override
        public boolean isEnabled()
        {
            // When reversed is set, the recorded checkbox state is negated.
            return reversed ?
                    !_localPrefValues.get(prefId) :
                    _localPrefValues.get(prefId);
        }
    }
    
    private class  CompositeEnabler implements Enabler
    {
        private Enabler[] enablers;
        /**
         * True means one enabled part is enough; false means all parts must be enabled.
         */
        private boolean mode;
        
        public CompositeEnabler(Enabler...enablers)
        {
            this(false,enablers);
        }
        
        public CompositeEnabler(boolean mode, Enabler... enablers)
        {
          this.mode = mode;       
          this.enablers = enablers;   
        }
       
        @Override
        public boolean isEnabled()
        {
          return mode ? isEnabledModeTrue() : isEnabledModeFalse(); 
        }
        
        /**
         * Stops at the first enabled part; with no parts it returns false.
         */
        private boolean isEnabledModeTrue()
        {
            for(Enabler enabler : enablers)
            {
                if(enabler.isEnabled())return true;
            }
            return false;
        }
        
        /**
         * Stops at the first disabled part; with no parts it returns true.
         */
        private boolean isEnabledModeFalse()
        {
            for(Enabler enabler : enablers)
            {
                if(!enabler.isEnabled())return false;
            }
            return true;
        }
    }
}
