/*
 * Defines an unchecked security exception for LTPA token failures, offering the four standard
 * message and cause constructor forms.
 */
package net.solbevio.tomcat.ltpa.utils;

public class LTPATokenException extends SecurityException {
    public LTPATokenException() {
        super();
    }

    public LTPATokenException(String message) {
        super(message);
    }

    public LTPATokenException(String message, Throwable cause) {
        super(message, cause);
    }

    public LTPATokenException(Throwable cause) {
        super(cause);
    }
}
