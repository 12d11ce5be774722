/*
 * Declares an empty class with no fields or methods.
 */
package com.mideren.framework.bean;

public class NullClass {
}
