/*
 * Base for the lspatches tests. run swaps System.out and System.err for in-memory streams around
 * one call of LsPatches.run and stores what was printed in out and err. copyStub and replace let a
 * test change a private copy of the sample data inside a JUnit temporary folder.
 */
package oracle.opatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs lspatches as the start does and keeps what it prints; copies sample data to change it.
 */
public abstract class LsPatchesTestCase
{

  /**
   * JUnit makes a fresh folder for each test and deletes it afterwards.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  protected String out;
  protected String err;

  /**
   * Runs the command line; returns the exit status, and keeps standard output and error.
   */
  protected int run(String... args)
  {
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;
    ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
    ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(outBytes, true));
    System.setErr(new PrintStream(errBytes, true));
    try
    {
      return LsPatches.run(args);
    }
    finally
    {
      // Restores the real streams and fills out and err even when run throws, so one failing call
      // cannot leave later tests printing into a buffer.
      System.setOut(oldOut);
      System.setErr(oldErr);
      out = outBytes.toString();
      err = errBytes.toString();
    }
  }

  /**
   * Copies stubs/name into the temporary folder; returns the copy's path.
   */
  protected String copyStub(String name)
    throws IOException
  {
    Path from = Paths.get("stubs", name);
    Path to = tmp.getRoot().toPath().resolve(name);
    try (Stream files = Files.walk(from))
    {
      Iterator it = files.iterator();
      while (it.hasNext())
      {
        Path file = (Path) it.next();
        // Files.walk yields a folder before its contents, so each directory exists before its
        // files are copied in. A target that already exists makes the copy throw.
        Files.copy(file, to.resolve(from.relativize(file).toString()));
      }
    }
    return to.toString();
  }

  /**
   * Replaces text in a file of a copy.
   */
  protected static void replace(String file, String text, String by)
    throws IOException
  {
    Path path = Paths.get(file);
    Files.write(path, new String(Files.readAllBytes(path)).replace(text, by).getBytes());
  }

  protected static String read(String file)
    throws IOException
  {
    return new String(Files.readAllBytes(new File(file).toPath()));
  }
}
