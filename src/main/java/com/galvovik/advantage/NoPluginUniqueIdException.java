/*
 * Raised when a plugin license check starts without a plugin unique id.
 */
package com.galvovik.advantage;

public class NoPluginUniqueIdException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoPluginUniqueIdException(String msg) {
        super(msg);
    }

}
