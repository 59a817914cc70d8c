/*
 * Stand-in for the browser's JavaScript bridge: browsers no longer host applets, and JDK 17's
 * jdk.jsobject module has no getWindow(Applet). The build leaves that module out
 * (--limit-modules) so this class is the one the applets compile and run against. See README.md,
 * "Stand-ins under stubs/".
 */
package netscape.javascript;

import java.applet.Applet;

/** The page window of an applet: there is no browser, so no script runs. */
public abstract class JSObject {

    /** The window of the page holding the applet. */
    public static JSObject getWindow(Applet applet) throws JSException {
        if (applet == null) {
            throw new JSException("No applet, so no window");
        }
        return new Window();
    }

    /** Asks the page to run a script. */
    public abstract Object eval(String script) throws JSException;

    /** A page window without a script engine. */
    static class Window extends JSObject {

        public Object eval(String script) {
            return null;
        }
    }
}
