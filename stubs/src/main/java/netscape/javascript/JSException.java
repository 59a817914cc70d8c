/*
 * Stand-in for the browser's JavaScript bridge (see JSObject). See README.md, "Stand-ins under
 * stubs/".
 */
package netscape.javascript;

/** A page script could not be reached or run. */
public class JSException extends RuntimeException {

    public JSException(String message) {
        super(message);
    }
}
