/*
 * Empty abstract class with no members, so it adds no behaviour.
 */
package com.galridex.reader.utility;

public abstract class UtilityBaseTwo {
}
