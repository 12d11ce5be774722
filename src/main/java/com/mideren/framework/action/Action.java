/*
 * JSON reply strings for success true or false, for subclass controllers.
 */
package com.mideren.framework.action;

public class Action {
	public static final String SUCCESS = "{\"success\":\"true\"}";
	public static final String ERROR = "{\"success\":\"false\"}";
}
