/*
 * Builds a labelled group of radio buttons for choosing a subclass mode and reports the chosen
 * mode to a callback as an integer code. The constructor only stores settings; no widget exists
 * until createControl runs, so resetSelection must not be called before it. Each button's
 * selection handler passes its fixed code to the SubclassChangedListener. The buttons appear in
 * the order flat, none, all, child, which is not the numeric order of their codes. The flat button
 * is built only when flat is allowed, so code that touches it checks for null.
 */
package com.valtano.transform.rep;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public class SubclassPanel {

    protected Button          _buttonSubclassFlat;
    protected Button          _buttonSubclassNone;
    protected Button          _buttonSubclassChild;
    protected Button          _buttonSubclassAll;
    protected Composite       _parent;
    /**
     * Decides whether createControl builds the flat button; when false, _buttonSubclassFlat stays
     * null.
     */
    protected boolean         _allowFlat;
    protected String          _message;
    protected SubclassChangedListener _subclassChangedListener;

    /**
     * Named value to pass as the allowFlat constructor argument.
     */
    public static final boolean ALLOW_FLAT = true;

    public SubclassPanel(Composite parent, String message,
            SubclassChangedListener changedListener, boolean allowFlat)
    {
        _allowFlat = allowFlat;
        _parent = parent;
        _message = message;
        _subclassChangedListener = changedListener;
    }

    /**
     * Each call returns a new GridData because an SWT layout-data object must not be shared
     * between controls; every radio button gets its own 10-pixel indent.
     */
    protected GridData createIndent() {
        GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        gd.horizontalIndent = 10;
        return gd;
    }
    
    // Subclass modes: 0 = none, 1 = child, 2 = all, 3 = flat
    public void resetSelection(int subclass) {
        // The flat button is null when flat is not allowed, but the other three exist once
        // createControl has run, so only this one is guarded.
        if (_buttonSubclassFlat != null) {
            _buttonSubclassFlat.setSelection(false);
        }
        _buttonSubclassNone.setSelection(false);
        _buttonSubclassChild.setSelection(false);
        _buttonSubclassAll.setSelection(false);
        switch (subclass) {
        case 0:
            _buttonSubclassNone.setSelection(true);
            break;

        case 1:
            _buttonSubclassChild.setSelection(true);
            break;

        case 2:
            _buttonSubclassAll.setSelection(true);
            break;

        // Code 3 selects nothing when the flat button is absent, and a code outside 0 to 3 leaves
        // every button cleared.
        case 3:
            if (_buttonSubclassFlat != null) {
                _buttonSubclassFlat.setSelection(true);
            }
            break;

        default:
            break;
        }
    }
    
    public Composite createControl(Composite parent) {
        // Radio buttons that share this composite are mutually exclusive in SWT, so picking one
        // clears the rest.
        Composite structComp = new Composite(parent, SWT.NONE);
        structComp.setLayout(new GridLayout());
        structComp
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        Label label = new Label(structComp, SWT.WRAP);
        label.setText(_message);
        label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

        if (_allowFlat) {
            _buttonSubclassFlat = new Button(structComp, SWT.RADIO);
            _buttonSubclassFlat.setLayoutData(createIndent());
            _buttonSubclassFlat.setText(GuiMessages.SubclassPanel_0);
            _buttonSubclassFlat.addListener(SWT.Selection, new Listener() {
                @Override
                public void handleEvent(Event e) {
                    // Each handler sends a fixed code; this one sends 3 for flat, matching case 3
                    // in resetSelection.
                    _subclassChangedListener.subclassChanged(3);
                }
            });
        }

        _buttonSubclassNone = new Button(structComp, SWT.RADIO);
        _buttonSubclassNone.setLayoutData(createIndent());
        _buttonSubclassNone.setText(GuiMessages.SubclassPanel_1);
        _buttonSubclassNone.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                _subclassChangedListener.subclassChanged(0);
            }
        });

        // The "all" button is created before "child", so it appears above it even though its code,
        // 2, is higher.
        _buttonSubclassAll = new Button(structComp, SWT.RADIO);
        _buttonSubclassAll.setLayoutData(createIndent());
        _buttonSubclassAll.setText(GuiMessages.SubclassPanel_2);
        _buttonSubclassAll.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                _subclassChangedListener.subclassChanged(2);
            }
        });

        _buttonSubclassChild = new Button(structComp, SWT.RADIO);
        _buttonSubclassChild.setLayoutData(createIndent());
        _buttonSubclassChild.setText(GuiMessages.SubclassPanel_3);
        _buttonSubclassChild.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event e) {
                _subclassChangedListener.subclassChanged(1);
            }
        });
        return structComp;
    }
    
    /**
     * Receives the mode code from a button's selection handler: 0 none, 1 child, 2 all, 3 flat.
     */
    public static interface SubclassChangedListener {
        public void subclassChanged(int val);
    }
}
