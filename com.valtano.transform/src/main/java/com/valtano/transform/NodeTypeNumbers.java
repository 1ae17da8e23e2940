package com.valtano.transform;

/**
 * The numbers of the node types of the designer (the runtime registers them under these numbers).
 */
public interface NodeTypeNumbers
{
    int STRUCT          = 150;
    int DOC_REF         = 166;
    int ELEM            = 167;
    int MAP             = 190;
    int MAP_ELEM        = 200;
    int MAP_REF         = 202;
    int FUNC            = 210;
    int USER_FUNC       = 211;
    int NAMESPACE_CONTAINER = 220;
    int NAMESPACE       = 222;
    int EXPR            = 230;
    int EXPR_MAP_ELEM_REF = 231;
    int DATABASE        = 240;
    int TEST_CASE       = 262;
    int TEST_CASE_VALUE = 266;
    int VALUE_MAP_ELEM  = 282;
}
