/*
 * Declares a class JSONArr with no fields, constructors or methods.
 */
package com.library.android_common.component.json;

public class JSONArr {
}
