package lanvenia.util;

import java.io.PrintStream;

/**
 * The shared logger.  Every message carries a tag (the class's logTag) and a
 * level: it is printed only if the level is at most the verbosity set with
 * setLevel (level 0 is always printed).  Messages go to the stream set with
 * setStream; warnings and errors go to the stream set for their level, if any.
 */
public class NovaLog
{
  protected NovaLog()
  {
  }

  public static synchronized NovaLog getNovaLog()
  {
    if (theLog == null)
      theLog = new NovaLog();
    return theLog;
  }

  /** The stream for ordinary messages. */
  public static synchronized void setStream(PrintStream s)
  {
    out = s;
  }

  /**
   * The stream for messages of the given kind and above: 1 = warnings,
   * 2 = errors.
   */
  public static synchronized void setStream(int kind, PrintStream s)
  {
    if (kind <= WARN)
      warnOut = s;
    if (kind <= ERROR)
      errOut = s;
  }

  public static synchronized void setLevel(int l)
  {
    level = l;
  }

  public static int getLevel()
  {
    return level;
  }

  public static void log(String tag, int l, String msg)
  {
    print(out, tag, l, msg, null);
  }

  public static void debug(String tag, int l, String msg)
  {
    print(out, tag, l, msg, null);
  }

  public static void warn(String tag, int l, String msg)
  {
    print(warnOut != null ? warnOut : out, tag, l, "Warning: " + msg, null);
  }

  public static void warn(String tag, int l, String msg, Exception e)
  {
    print(warnOut != null ? warnOut : out, tag, l, "Warning: " + msg, e);
  }

  public static void error(String tag, int l, String msg)
  {
    print(errOut != null ? errOut : out, tag, l, "Error: " + msg, null);
  }

  public static void error(String tag, int l, String msg, Exception e)
  {
    print(errOut != null ? errOut : out, tag, l, "Error: " + msg, e);
  }

  protected static synchronized void print(PrintStream s, String tag, int l,
                                           String msg, Exception e)
  {
    if (s == null || l > level)
      return;
    s.println("[" + Thread.currentThread().getName() + "] " + tag + ": " + msg);
    if (e != null)
      e.printStackTrace(s);
    s.flush();
  }

  public static final int WARN = 1;
  public static final int ERROR = 2;

  protected static NovaLog theLog;
  protected static PrintStream out = System.err;
  protected static PrintStream warnOut;
  protected static PrintStream errOut;
  protected static int level = 0;
}
