package com.valtano.transform.editor.custommap;

import com.valtano.transform.editor.Editor;
import com.valtano.transform.editor.NewMapWizard;

/**
 * Interface to be implemented by extension registered under {@code com.valtano.transform.newCustomMapExtension}
 * extension point
 * 
 */
public interface INewCustomMap extends Comparable<INewCustomMap> {

  /**
   * Returns the wizard to execute
   * 
   * @return the wizard to execute
   */
  NewMapWizard getNewCustomMapWizard(Editor editor);

  /**
   * Returns the id of this wizard
   * 
   * @return the id of this wizard
   */
  String getId();

  /**
   * Returns the user friendly name
   * 
   * @return the user friendly name
   */
  String getName();

  /**
   * Returns the user friendly description
   * 
   * @return the user friendly description
   */
  String getDescription();

  /**
   * Returns the order. Used to sort
   * 
   * @return the order. Used to sort
   */
  int getOrder();

  /**
   * Orders wizards by ascending getOrder(); two wizards with equal order compare as 0, so their
   * relative position after sorting depends on the sort used and load order.
   */
  @Override
  default int compareTo(INewCustomMap o) {
    return Integer.compare(this.getOrder(), o.getOrder());
  }

  /**
   * Returns true if the wizard is the default one.
   * 
   * @return true if the wizard is the default one
   */
  boolean isDefault();
}
