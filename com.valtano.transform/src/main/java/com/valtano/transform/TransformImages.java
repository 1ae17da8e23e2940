/*
 * Holds only public string constants, each a distinct dotted identifier under one shared prefix,
 * naming favorites, tree navigation, clipboard, filter, undo/redo, check-state and map entries.
 * Nothing here loads or registers anything; other code compares or looks up these values, so every
 * value must stay unique.
 */
package com.valtano.transform;

public class TransformImages {
  /**
   * The favorite-related constants below all extend this value with one more segment, so the value
   * keeps them grouped under a common stem.
   */
  public static final String   FAVORITE_KEY               = "com.valtano.transform.images.favorite";

  public static final String   FAVORITE_FILTER_KEY        = "com.valtano.transform.images.favorite.filter";

  public static final String   ADD_FAVORITE_KEY           = "com.valtano.transform.images.favorite.add";

  public static final String   REMOVE_FAVORITE_KEY        = "com.valtano.transform.images.favorite.remove";

  public static final String   CLEAR_ALL_FAVORITES_KEY    = "com.valtano.transform.images.favorite.clearAll";

  public static final String   FAVORITE_FUNC_KEY          = "com.valtano.transform.images.favorite.func";

  public static final String   EXPAND_ALL_KEY             = "com.valtano.transform.images.expandAll";

  public static final String   COLLAPSE_ALL_KEY           = "com.valtano.transform.images.collapseAll";

  public static final String   BACK_KEY                   = "com.valtano.transform.images.back";

  public static final String   FORWARD_KEY                = "com.valtano.transform.images.forward";

  public static final String   COPY                       = "com.valtano.transform.images.copy";

  public static final String   PASTE                      = "com.valtano.transform.images.paste";

  public static final String   MULTI_PASTE                = "com.valtano.transform.images.multiPaste";

  public static final String   FILTER                     = "com.valtano.transform.images.filter";

  public static final String   CLEAR                      = "com.valtano.transform.images.clear";                  ;

  /**
   * UNDO and REDO each have a matching disabled variant; callers pick one of the pair by state, so
   * renaming one side alone would leave the pair mismatched.
   */
  public static final String   UNDO                       = "com.valtano.transform.images.undo";

  public static final String   UNDO_DISABLED              = "com.valtano.transform.images.undo.disabled";

  public static final String   REDO                       = "com.valtano.transform.images.redo";

  public static final String   REDO_DISABLED              = "com.valtano.transform.images.redo.disabled";

  /**
   * CHECKED and NOT_CHECKED form a pair chosen by a boolean state; both need to exist for either
   * state to be shown.
   */
  public static final String   CHECKED                    = "com.valtano.transform.images.checked";

  public static final String   NOT_CHECKED                = "com.valtano.transform.images.notChecked";

  public static final String   DSQL_MAP                   = "com.valtano.transform.images.dsqlmap";

}
