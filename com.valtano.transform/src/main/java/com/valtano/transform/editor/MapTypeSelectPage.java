/*
 * Presents radio buttons for the standard map type and for each custom map contribution, and
 * records which one the user picked. The radio listeners write shared state (_selectedMapType,
 * _customMap, _selectedCustomMapWizardId). The WizardHolder node reads that state only when the
 * enclosing NewMapSelectWizard asks it for the next wizard. createControl must run after the page
 * has been added to a NewMapSelectWizard, because the holder casts getWizard() to that type.
 * Either the standard map or the custom map marked default starts out selected.
 */
package com.valtano.transform.editor;

import com.valtano.gui.GuiUtils;
import com.valtano.transform.MapType;
import com.valtano.transform.editor.custommap.INewCustomMap;
import com.valtano.transform.map.StandardMapNodeImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardNode;
import org.eclipse.jface.wizard.WizardSelectionPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Page to select the type of map (standard or custom map).
 */

public class MapTypeSelectPage extends WizardSelectionPage
{
    /**
     * Map type used for the standard wizard; it is set to null whenever a custom map is chosen.
     */
    protected MapType   _selectedMapType;
    protected Editor   _editor;
    /**
     * True when the last choice was a custom map; WizardHolder uses it to decide which wizard to
     * return.
     */
    protected boolean   _customMap;
    /**
     * Key used to look up the custom wizard in the enclosing NewMapSelectWizard's id map.
     */
    private String _selectedCustomMapWizardId;
    
    /**
     * The constructor replaces this with the caller's list, so the page and NewMapSelectWizard
     * hold the same list object.
     */
    private List<INewCustomMap> _newCustomMaps = new ArrayList<INewCustomMap>();
    
    /**
     * Wizard node given to the selection page; it resolves the next wizard only when asked, so
     * radio changes made after it is created still take effect.
     */
    protected class WizardHolder implements IWizardNode
    {
        NewMapSelectWizard _enclosingWizard;
        
        protected WizardHolder() {
          // Captured once at construction, which requires the page's wizard to be a
          // NewMapSelectWizard.
          _enclosingWizard = (NewMapSelectWizard)MapTypeSelectPage.this.getWizard();
        }
        
        public void dispose()
        {
        }

        public Point getExtent()
        {
            return new Point(-1, -1);
        }

        /**
         * Returns the custom wizard registered under the selected id, or the shared standard map
         * wizard after setting its node class from the selected map type; an id with no registered
         * wizard yields null from the map lookup.
         */
        public IWizard getWizard()
        {
            IWorkbenchWizard wizard = null;
            NewMapWizard customMapWizard;
            if (_customMap) {
              customMapWizard = _enclosingWizard.getCustomMapWizard(_selectedCustomMapWizardId);
            } else {
                customMapWizard = _enclosingWizard._mapWizard;
                _enclosingWizard._mapWizard.setNodeClass(_selectedMapType._class);
            }
            return customMapWizard;
        }

        public boolean isContentCreated()
        {
            return false;
        }
    }

    public MapTypeSelectPage(Editor editor, List<INewCustomMap> newCustomMapWizards)
    {
        super("MapTypeSelect");
        _editor = editor;
        // Complete from the start, since createControl always sets an initial selection.
        setPageComplete(true);
        setTitle(GuiMessages.MapTypeSelectPage_SelectMapType);
        _newCustomMaps = newCustomMapWizards;
    }

    /**
     * Builds an indented radio button labelled "name - description"; callers add the button data
     * and the initial selection afterwards.
     */
    protected Button setupMapType(Composite composite, String name,
            String description, Listener listener)
    {
        Button b = new Button(composite, SWT.RADIO);
        GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gd.horizontalIndent = 20;
        b.setLayoutData(gd);
        b.setText(name + " - " + description);
        b.addListener(SWT.Selection, listener);
        return b;
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());

        Label l1 = new Label(composite, SWT.NONE);
        l1.setText(GuiMessages.MapTypeSelectPage_SelectMapTypeText);

        // The standard map class must be among these types, because getMapType returns null
        // otherwise and addMapType reads fields from the result.
        List<MapType> mapTypes = _editor.getTransformCapabilities().getMapTypes();
        Listener mapTypeListener = new Listener()
                {
                    public void handleEvent(Event event)
                    {
                        // The button's data is the MapType stored by addMapType, so one listener
                        // serves any standard-type button.
                        setSelectedMapType((MapType)event.widget.getData());
                        _customMap = false;
                    }
                };

        INewCustomMap defaultCustomMap = getDefaultCustomMap();
        
        // The standard radio starts checked only when no custom map is marked default.
        addMapType(mapTypes, StandardMapNodeImpl.class, composite, mapTypeListener, defaultCustomMap == null);
        
        for (int i=0; i<_newCustomMaps.size(); i++) {
            INewCustomMap newCustomMapWizard = _newCustomMaps.get(i);
            setupCustomMapType(composite, newCustomMapWizard);
        }
        
        if (defaultCustomMap == null) {
            // Programmatic setSelection on SWT buttons fires no Selection event, so the page state
            // is set here to match the preselected radio.
            setSelectedMapType(getMapType(mapTypes, StandardMapNodeImpl.class));
        }
        else {
            selectCustomMap(defaultCustomMap.getId());
        }
        setControl(composite);

        // Set the selected wizard for the dialog
        setSelectedNode(new WizardHolder());

        // Set the help label and link
        GuiUtils.addSeparator(composite);
        GuiUtils.generateHelpLink(composite, _editor, "tdm_map", //$NON-NLS-1$
                GuiUtils.getHelpLabel(_editor, "tdm_map")); //$NON-NLS-1$
    }
    
    /**
     * Returns the first custom map in list order that reports isDefault, or null when none does.
     */
    protected INewCustomMap getDefaultCustomMap() {
        for (int i=0; i<_newCustomMaps.size(); i++) {
            INewCustomMap newCustomMapWizard = _newCustomMaps.get(i);
            if (newCustomMapWizard.isDefault()) {
                return newCustomMapWizard;
            }
        }
        return null;
    }
    
    protected void setupCustomMapType(Composite composite, INewCustomMap _newCustomMapWizard) {
        Listener listener = new Listener()
        {
            public void handleEvent(Event event)
            {
                // Clears the standard type before the id is recorded, so WizardHolder takes the
                // custom branch.
                update(null, true);
                _selectedCustomMapWizardId = _newCustomMapWizard.getId();
            }
        };
        Button b = setupMapType(composite, _newCustomMapWizard.getName(), _newCustomMapWizard.getDescription(), listener);
        b.setSelection(_newCustomMapWizard.isDefault());
    }

    /**
     * Stores the MapType on the button so the shared listener can read it back from the event
     * widget.
     */
    protected void addMapType(List<MapType> mapTypes, Class mapClass,
            Composite parent, Listener listener, boolean selected)
    {
        MapType mt = getMapType(mapTypes, mapClass);
        Button b = setupMapType(parent, mt._name, mt._description, listener);
        b.setData(mt);
        b.setSelection(selected);
    }

    /**
     * Linear search by exact class equality; returns null when no type matches.
     */
    protected MapType getMapType(List<MapType> mapTypes, Class mapClass)
    {
        for (MapType mapType : mapTypes) {
            if (mapType._class.equals(mapClass)) {
                return mapType;
            }
        }
        return null;
    }
    
    /**
     * Sets both halves of the selection together; custom-map callers pass a null type.
     */
    public void update(MapType mapType, boolean custom) {
        setSelectedMapType(mapType);
        _customMap = custom;
    }
    
    /**
     * Programmatic equivalent of clicking a custom map radio, used for the default custom map.
     */
    public void selectCustomMap(String id) {
        _selectedCustomMapWizardId = id;
        update(null, true);
    }

    public MapType getSelectedMapType()
    {
        return _selectedMapType;
    }

    public void setSelectedMapType(MapType selectedMapType)
    {
        _selectedMapType = selectedMapType;
    }

    public List<INewCustomMap> getNewCustomMaps()
    {
        return _newCustomMaps;
    }

}
