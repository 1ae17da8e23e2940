package com.valtano.base;

/**
 * The capabilities of the running product: its name, its category and the granted bits.
 */
public interface Cap
{
    String getName();

    String getCategoryId();

    String getCategoryName();

    boolean hasCapability(int category, int bit);
}
