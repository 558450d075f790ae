/*
 * Declares an empty class with no fields or methods.
 */
package com.mb.indigo2.ha;

public class IndigoHAUtil {
}
