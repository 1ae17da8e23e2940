/*
 * Answers the isDsqlMap property in expression tests by checking that the receiver is a DSQL map
 * file; arguments and expected value are ignored, and other properties give false.
 */
package com.valtano.transform.editor.dsql;

import org.eclipse.core.expressions.PropertyTester;

public class DsqlMapPropertyTester extends PropertyTester {
  public static final String PROPERTY = "isDsqlMap";

  @Override
  public boolean test(final Object receiver, final String property,
      final Object[] args, final Object expectedValue) {

    if (PROPERTY.equals(property)) {
      return DsqlMapFileUtils.isDsqlMapFile(receiver);
    }

    return false;
  }
}
