package com.wm.app.b2b.client;

import com.wm.util.BundleText;

/**
 * A service call that failed. Unchecked, so that it reaches the caller through the client's
 * handling of runtime exceptions.
 */
public class ServiceException extends RuntimeException {

    /**
     * Package-private so that the client can replace the message after construction, as invoke
     * does for UnknownHostException.
     */
    String message;

    public ServiceException(String message) {
        this.message = message;
    }

    public ServiceException(Throwable cause) {
        super(cause);
        // When the cause's getMessage is null, the message is null as well.
        this.message = cause.getMessage();
    }

    /**
     * @param dflt the message when the bundle has no text for the key
     */
    public ServiceException(Class<?> bundle, int key, String dflt) {
        // The key is looked up as its decimal string, matching the bundle's entries.
        this.message = BundleText.format(bundle, Integer.toString(key), dflt);
    }

    @Override
    public String getMessage() {
        return message;
    }
}
