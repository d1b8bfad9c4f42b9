/*
 * Checks -id -verify and -queryfile against stubs/home. A correct patch passes the files and
 * inventory checks, and a home copy with one file removed fails. A non-active sub-patch verifies
 * the whole composite, and each queried file maps to its patch or sub-patch.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Verifying an installed patch, and finding the patch that put a file in the home.
 */
public class VerifyInstalledTest
  extends LsPatchesTestCase
{

  @Test
  public void testVerifyInstalledPatch()
  {
    assertEquals(0, run("-oh", "stubs/home", "-id", "200", "-verify"));
    assertTrue(out.contains("Files check OK: Files from Patch ID 200"));
    assertTrue(out.contains("Inventory check OK: Patch ID 200 is registered"));
  }

  @Test
  public void testVerifyFailsOnRemovedFile()
    throws Exception
  {
    String home = copyStub("home");
    // Deleting from a copy keeps stubs/home intact for the other tests, and the assert makes sure
    // the file was there to remove.
    assertTrue(new File(home, "lib/sample.mk").delete());
    assertEquals(1, run("-oh", home, "-id", "200", "-verify"));
    assertTrue(err.startsWith("Files check failed"));
  }

  @Test
  public void testVerifyComposite()
  {
    assertEquals(0, run("-oh", "stubs/home", "-id", "100", "-verify"));
    assertTrue(out.startsWith("Patch [ 100 ] is a non-active sub-patch of composite patch [ 102 ]"));
    assertTrue(out.contains("Note: For a composite patch"));
    // One inventory line per member, in the order 100, 101, 102, each sentence ending with a space
    // before the newline.
    assertTrue(out.contains("Patch ID 100 is registered in Oracle Home inventory. \n"
                            + "Inventory check OK: Patch ID 101 is registered in Oracle Home "
                            + "inventory. \nInventory check OK: Patch ID 102 is registered"));
  }

  @Test
  public void testQueryFileOfCopyAndJar()
  {
    assertEquals(0, run("-oh", "stubs/home", "-queryfile", "stubs/home/bin/hello"));
    assertTrue(out.contains("belongs to patch [ 200 ]"));
    assertEquals(0, run("-oh", "stubs/home", "-queryfile", "stubs/home/jlib/sample.jar"));
    // A copied file in bin and a jar in jlib both trace back to patch 200.
    assertTrue(out.contains("belongs to patch [ 200 ]"));
  }

  @Test
  public void testQueryFileOfSubPatch()
  {
    assertEquals(0, run("-oh", "stubs/home", "-queryfile", "stubs/home/bin/fix101.txt"));
    assertTrue(out.contains("belongs to sub-patch [ 101 ] of the composite patch [ 102 ]"));
  }

  @Test
  public void testQueryFileOfNoPatch()
  {
    // A file that no registered patch lists fails with status 1.
    assertEquals(1, run("-oh", "stubs/home", "-queryfile", "stubs/home/lib/other.a"));
    assertTrue(err.contains("does not belong to any registered patch"));
  }
}
