/*
 * Lays out the property form for a delimited representation node. It covers newline, delimiter,
 * header and row-skip settings, physical and number encoding, padding, several per-node options,
 * and row selection. setupPanel runs the base layout, then adds a default-header field only when
 * the field filter's lowest bit is set. setupPanelSubclass adds the delimited-specific rows in the
 * order they appear on screen. Each field is bound by its property name string through
 * getFieldComp or getFieldCombo.
 */
package com.valtano.transform.rep.delimited;

import com.valtano.gui.Form;
import com.valtano.transform.rep.GuiMessages;
import com.valtano.transform.rep.RepNodeForm;

import org.eclipse.swt.widgets.Control;

public class DelimitedRepNodeForm extends RepNodeForm implements Form {
    public DelimitedRepNodeForm() {
        // Names the help topic opened from this form.
        _helpContext = "tdm_rep_flat";
    }

    @Override
    public void setupPanel() {
        super.setupPanel();

        // Only the lowest bit of the field filter is tested. For example, a filter of 3 shows the
        // extra row and a filter of 2 does not.
        boolean importing = (getFieldFilter() & 1) != 0;
        if (importing) {
            Control title = addTitle(
                    GuiMessages.RepNodeForm_GenerateDefaultHeader);
            title.setToolTipText(
                    GuiMessages.RepNodeForm_GenerateDefaultHeaderDescription);
            addFieldw(getFieldComp("generateDefaultHeader",
                    6), 10);
        }
    }

    @Override
    public void setupPanelSubclass() {
        // Each combo array alternates a DelimitedRepNode constant with the integer paired with it.
        // The integers need not follow list order: here NL_NWINDOWS pairs with 2, and
        // NL_NSPECIFIED, listed last, pairs with 1.
        Object[] NL_TYPES = { DelimitedRepNode.NL_NPLATFORM,
                0,
                DelimitedRepNode.NL_NWINDOWS,
                2,
                DelimitedRepNode.NL_NUNIX,
                3,
                DelimitedRepNode.NL_NMAC,
                4,
                DelimitedRepNode.NL_NSPECIFIED,
                1 };

        Object[] PE_TYPES = { DelimitedRepNode.PE_NCHARACTER,
                0,
                DelimitedRepNode.PE_NBINARY,
                1 };

        Object[] NE_TYPES = { DelimitedRepNode.NE_NLITTLEENDIAN,
                0,
                DelimitedRepNode.NE_NBIGENDIAN,
                1 };

        addTitle(GuiMessages.DelimitedRepNodeForm_NewlineType);
        Control comp = getFieldCombo("newLineType",
                NL_TYPES);
        // The combos use addFieldwNoFill, unlike the text rows added with addFieldw.
        addFieldwNoFill(comp, 10);

        addTitle(GuiMessages.DelimitedRepNodeForm_NewlineChar);
        addFieldw(getFieldComp("newLine",
                1), 10);

        addTitle(GuiMessages.DelimitedRepNodeForm_2);
        addFieldw(getFieldComp("delimiter",
                1), 10);

        addTitle(GuiMessages.DelimitedRepNodeForm_NumRowsSkip);
        addFieldw(getFieldComp("numRowsSkip",
                5), 10);

        addTitle(GuiMessages.DelimitedRepNodeForm_3);
        addFieldw(getFieldComp("outputDelimitedHeader",
                6), 10);

        addSeparator();

        addTitle(GuiMessages.DelimitedRepNodeForm_PhysicalEncoding);
        comp = getFieldCombo("physicalEncoding",
                PE_TYPES);
        addFieldwNoFill(comp, 10);

        addTitle(GuiMessages.DelimitedRepNodeForm_NumberEncoding);
        comp = getFieldCombo("numberEncoding",
                NE_TYPES);
        addFieldwNoFill(comp, 10);

        addSeparator();

        addTitle(GuiMessages.DelimitedRepNodeForm_PaddingChar);
        // The padding field spans only 4 columns, so the empty title below takes the remaining 6.
        // That makes the row add up to the 10 columns used by every other row.
        addFieldw(getFieldComp("padChar",
                1), 4);
        // Make another to fill away.
        addTitlew("", 6);

        addSeparator();

        Control title = addTitle(GuiMessages.DelimitedRepNodeForm_IsPositional);
        title.setToolTipText(
                GuiMessages.DelimitedRepNodeForm_UseMaxSize);
        addFieldw(getFieldComp("positional",
                6), 10);

        title = addTitle(GuiMessages.DelimitedRepNodeForm_IsTruncatable);
        title.setToolTipText(
                GuiMessages.DelimitedRepNodeForm_TruncatableDescription);
        addFieldw(getFieldComp("truncatable",
                6), 10);

        title = addTitle(GuiMessages.DelimitedRepNodeForm_4);
        title.setToolTipText(GuiMessages.DelimitedRepNodeForm_5);
        addFieldw(getFieldComp("outputAsDelimited",
                6), 10);

        title = addTitle(GuiMessages.DelimitedRepNodeForm_IsBinaryEncodeDecimals);
        title.setToolTipText(
                GuiMessages.DelimitedRepNodeForm_IsBinaryEncodeDecimalsDescription);
        addFieldw(getFieldComp("binaryEncodeDecimals",
                6), 10);

        addSeparator();
        addTitle(GuiMessages.DelimitedRepNodeForm_PadOccurs);
        addFieldw(getFieldComp("padOccurs",
                6), 10);

        addSeparator();

        title = addTitle(
                GuiMessages.DelimitedRepNodeForm_0);
        title.setToolTipText(
                GuiMessages.DelimitedRepNodeForm_1);
        addFieldw(getFieldComp("ignoreAmbiguousInitTerms",
                6), 10);

        addSeparator();

        // Row selection is added last, between separators, after all delimited-specific settings.
        addRowSelectionControl();
        addSeparator();
    }

    @Override
    public boolean requireOuputDecimalImpliedSignHandling() {
        return true;
    }

}
