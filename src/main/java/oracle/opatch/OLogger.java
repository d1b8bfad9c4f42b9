/*
 * Central output for a run: one static log writer shared by all callers, console printing that
 * also logs, and lazy lookup of message texts. open must come before log calls for them to be
 * kept, and close ends them; LsPatches opens it around the session. The message table is loaded
 * once, on the first getString, and kept for the process.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Writes the log file of a run, prints to the user, and reads the message texts of
 * Messages.properties by key.
 */
public class OLogger
{

  public static final Level INFO = Level.INFO;
  public static final Level SEVERE = Level.SEVERE;
  public static final Level FINE = Level.FINE;

  /**
   * Stays empty when the resource cannot be loaded, so every lookup then returns its key.
   */
  private static Properties messages;
  private static PrintWriter logWriter;

  /**
   * Opens the log file, creating its folder, and appends to it until close(). Without an open
   * log file, log lines are dropped.
   */
  static void open(String logFile)
    throws IOException
  {
    File file = new File(logFile);
    file.getParentFile().mkdirs();
    // Append mode keeps earlier runs' lines, and autoflush writes each println at once, so lines
    // reach the file even without close.
    logWriter = new PrintWriter(new FileWriter(file, true), true);
  }

  static void close()
  {
    if (logWriter != null)
    {
      logWriter.close();
      // Nulled so later log calls are dropped rather than sent to a closed writer, and a second
      // close does nothing.
      logWriter = null;
    }
  }

  /**
   * Writes one line at the given level to the log file only.
   */
  public static void log(Level level, String msg)
  {
    if (logWriter != null)
    {
      // Each line starts with the current Date's text and the level name, such as [SEVERE], before
      // the message.
      logWriter.println(new StringBuffer().append("[").append(new Date()).append("] [").
                        append(level).append("] ").append(msg).toString());
    }
  }

  public static void debug(StringBuffer msg)
  {
    log(FINE, msg.toString());
  }

  /**
   * Prints the line to standard output and logs it.
   */
  public static void println(String msg)
  {
    System.out.println(msg);
    log(INFO, msg);
  }

  public static void printlnres(String key)
  {
    println(getString(key));
  }

  /**
   * Prints the text of key, filled with args, to standard error and logs it as SEVERE.
   */
  public static void error(String key, Object[] args)
  {
    String msg = getString(key, args);
    System.err.println(msg);
    log(SEVERE, msg);
  }

  public static String getString(String key)
  {
    return getString(key, new Object[0]);
  }

  /**
   * The text of key with {0}, {1}... replaced by args; the key itself when it has no text.
   */
  public static synchronized String getString(String key, Object[] args)
  {
    // The method is synchronized, so two threads cannot both load the table on first use.
    if (messages == null)
    {
      messages = new Properties();
      try (InputStream is = OLogger.class.getResourceAsStream("Messages.properties"))
      {
        messages.load(is);
      }
      catch (Exception e)
      {
        // Reaches the log only if one is already open; the table stays empty.
        log(SEVERE, "Cannot load Messages.properties: " + e.getMessage());
      }
    }
    String text = messages.getProperty(key);
    if (text == null)
    {
      return key;
    }
    // Found texts are prefixed with their key: key K with text "Home {0}" and args ["/h"] gives
    // "K: Home /h".
    return new StringBuffer(key).append(": ").append(MessageFormat.format(text, args)).toString();
  }
}
