/*
 * Checked exception that only carries a caller-supplied message, which callers must catch or
 * declare.
 */
package com.galvovik.advantage;

public class PluginLicenseInvalidException extends Exception {
    private static final long serialVersionUID = 1L;

    public PluginLicenseInvalidException(String string) {
      super(string);
	}

}
