/*
 * Declares an empty interface with no members, usable only as a type.
 */
package com.sap.mobile.lib.parser;

public interface ILocalSchema {
}
