/*
 * Raised when a plugin's license is valid but the plugin has no ad server URL.
 */
package com.galvovik.advantage;

public class NoPluginAdServerUrlException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoPluginAdServerUrlException(String msg) {
        super(msg);
    }

}
