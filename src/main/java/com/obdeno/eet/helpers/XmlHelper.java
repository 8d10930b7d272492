/*
 * Declares an empty helper class with no members.
 */
package com.obdeno.eet.helpers;

public class XmlHelper {
}
