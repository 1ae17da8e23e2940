/*
 * Defines numeric icon ids in ranges (1–4 workspace items, 10–25 structure elements, 30–33 map
 * elements and references, 40–46 tests) and maps each id to a gif file name in _icons. The static
 * initializer fills the map once, when the class loads, and each constant declared here gets
 * exactly one file name. Ids outside these values have no entry, so a lookup in _icons gives null.
 */
package com.valtano.transform;

import java.util.HashMap;
import java.util.Map;

/**
 * Icon numbers of the transform designer and the image file (in the icon manager's images
 * directory) behind each number.
 */
public class Icons
{
    /**
     * Workspace items: a closed project, folders, files and the remove-all action.
     */
    public static final int                   PROJECT_CLOSED                = 1;
    public static final int                   FOLDER                        = 2;
    public static final int                   FILE                          = 3;
    public static final int                   REMOVEALL                     = 4;

    /**
     * Structure ids come in blocks of four, each ordered plain, new, modified, inherited: elements
     * from 10, attributes from 14, values from 18, members from 22. For example, a modified
     * attribute is 14 + 2 = 16, STRUCT_ELEM_MODIFIED_ATTR.
     */
    public static final int                   STRUCT_ELEM                   = 10;
    public static final int                   STRUCT_ELEM_NEW               = 11;
    public static final int                   STRUCT_ELEM_MODIFIED          = 12;
    public static final int                   STRUCT_ELEM_INHERITED         = 13;
    public static final int                   STRUCT_ELEM_ATTR              = 14;
    public static final int                   STRUCT_ELEM_NEW_ATTR          = 15;
    public static final int                   STRUCT_ELEM_MODIFIED_ATTR     = 16;
    public static final int                   STRUCT_ELEM_INHERITED_ATTR    = 17;
    public static final int                   STRUCT_ELEM_VALUE             = 18;
    public static final int                   STRUCT_ELEM_NEW_VALUE         = 19;
    public static final int                   STRUCT_ELEM_MODIFIED_VALUE    = 20;
    public static final int                   STRUCT_ELEM_INHERITED_VALUE   = 21;
    public static final int                   STRUCT_ELEM_MEMBER            = 22;
    public static final int                   STRUCT_ELEM_NEW_MEMBER        = 23;
    public static final int                   STRUCT_ELEM_MODIFIED_MEMBER   = 24;
    public static final int                   STRUCT_ELEM_INHERITED_MEMBER  = 25;

    /**
     * Map ids: an invalid map element, and element references marked in, out or invalid.
     */
    public static final int                   MAP_ELEM_INVALID              = 30;
    public static final int                   ELEM_REF_IN                   = 31;
    public static final int                   ELEM_REF_OUT                  = 32;
    public static final int                   ELEM_REF_INVALID              = 33;

    /**
     * Test ids: the test itself, its running, passed and failed states, a test case and the case's
     * input and output values.
     */
    public static final int                   TEST                          = 40;
    public static final int                   TEST_RUN                      = 41;
    public static final int                   TEST_OK                       = 42;
    public static final int                   TEST_FAIL                     = 43;
    public static final int                   TEST_CASE                     = 44;
    public static final int                   TEST_CASE_INPUT_VALUE         = 45;
    public static final int                   TEST_CASE_OUTPUT_VALUE        = 46;

    /** Icon number to image file name */
    public static final Map<Integer, String>  _icons                        = new HashMap<Integer, String>();

    static {
        // Order of the puts does not matter; each id maps to a distinct gif, and a second put for
        // the same id would replace the first.
        _icons.put(PROJECT_CLOSED, "cprj_obj.gif");
        _icons.put(FOLDER, "fldr_obj.gif");
        _icons.put(FILE, "file_obj.gif");
        _icons.put(REMOVEALL, "removeall.gif");
        _icons.put(STRUCT_ELEM, "elem.gif");
        _icons.put(STRUCT_ELEM_NEW, "elem_new.gif");
        _icons.put(STRUCT_ELEM_MODIFIED, "elem_mod.gif");
        _icons.put(STRUCT_ELEM_INHERITED, "elem_inh.gif");
        _icons.put(STRUCT_ELEM_ATTR, "attr.gif");
        _icons.put(STRUCT_ELEM_NEW_ATTR, "attr_new.gif");
        _icons.put(STRUCT_ELEM_MODIFIED_ATTR, "attr_mod.gif");
        _icons.put(STRUCT_ELEM_INHERITED_ATTR, "attr_inh.gif");
        _icons.put(STRUCT_ELEM_VALUE, "value.gif");
        _icons.put(STRUCT_ELEM_NEW_VALUE, "value_new.gif");
        _icons.put(STRUCT_ELEM_MODIFIED_VALUE, "value_mod.gif");
        _icons.put(STRUCT_ELEM_INHERITED_VALUE, "value_inh.gif");
        _icons.put(STRUCT_ELEM_MEMBER, "member.gif");
        _icons.put(STRUCT_ELEM_NEW_MEMBER, "member_new.gif");
        _icons.put(STRUCT_ELEM_MODIFIED_MEMBER, "member_mod.gif");
        _icons.put(STRUCT_ELEM_INHERITED_MEMBER, "member_inh.gif");
        // The gap from 26 to 29 has no constants, so no file name is stored for those numbers.
        _icons.put(MAP_ELEM_INVALID, "mapelem_invalid.gif");
        _icons.put(ELEM_REF_IN, "elemref_in.gif");
        _icons.put(ELEM_REF_OUT, "elemref_out.gif");
        _icons.put(ELEM_REF_INVALID, "elemref_invalid.gif");
        _icons.put(TEST, "test.gif");
        _icons.put(TEST_RUN, "test_run.gif");
        _icons.put(TEST_OK, "test_ok.gif");
        _icons.put(TEST_FAIL, "test_fail.gif");
        _icons.put(TEST_CASE, "testcase.gif");
        _icons.put(TEST_CASE_INPUT_VALUE, "testcase_in.gif");
        _icons.put(TEST_CASE_OUTPUT_VALUE, "testcase_out.gif");
    }
}
