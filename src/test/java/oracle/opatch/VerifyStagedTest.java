/*
 * Runs lspatches -patchloc -verify against the sample homes. A registered patch passes, and an
 * unregistered one fails. A changed copied file, jar or archive each fails the file check and is
 * named in the log. Combo patches are checked on a CRS home and a database home, and optional
 * components the home lacks are left out.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/**
 * Verifying staged patches against the home.
 */
public class VerifyStagedTest
  extends LsPatchesTestCase
{

  @Test
  public void testVerifyStagedPatch()
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches/200", "-verify"));
    assertTrue(out.contains("Inventory check OK: Patch ID 200"));
    assertTrue(out.contains("Files check OK: Files from Patch ID 200"));
  }

  @Test
  public void testNotRegistered()
  {
    assertEquals(1, run("-oh", "stubs/home", "-patchloc", "stubs/patches/300", "-verify"));
    assertTrue(err.contains("[ 300 ] are NOT registered"));
  }

  @Test
  public void testDifferingCopyJarAndArchive()
    throws Exception
  {
    String[] files = { "bin/hello", "jlib/sample.jar", "lib/libsample.a" };
    for (int i = 0; i < files.length; i++)
    {
      // Each round starts from an empty temporary folder, because copyStub cannot copy over the
      // home made by the round before.
      tmp.delete();
      tmp.create();
      String home = copyStub("home");
      File changed = new File(home, files[i]);
      // In each round one file is made to differ: bin/hello gets changed text, the jar is rebuilt
      // with an unpatched entry, and the archive has one member's text changed.
      if (i == 0)
      {
        replace(changed.getPath(), "patched", "PATCHED");
      }
      else if (i == 1)
      {
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(changed));
        jar.putNextEntry(new JarEntry("sample/Fix.class"));
        jar.write("class Fix, not patched\n".getBytes());
        jar.close();
      }
      else
      {
        replace(changed.getPath(), "object fix, patched", "object fix, PATCHED");
      }
      assertEquals(files[i], 1, run("-oh", home, "-patchloc", "stubs/patches/200", "-verify"));
      assertTrue(out.contains("Files check failed"));
      // The error text is matched exactly as printed, spacing and spelling included.
      assertTrue(err.contains("[ 200  ] have corruptted files"));
      // The log lies under cfgtoollogs of the home being verified and names the changed file by
      // the same path the test built.
      String log = read(home + "/cfgtoollogs/lspatches.log");
      assertTrue(log.contains("File check failed: \"" + changed.getPath() + "\""));
    }
  }

  @Test
  public void testComposite()
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches/composite", "-verify"));
    assertTrue(out.contains("Files check OK: Files from Patch ID 100"));
    assertTrue(out.contains("Files check OK: Files from Patch ID 101"));
    assertTrue(out.contains("Files check OK: Files from Patch ID 102"));
  }

  @Test
  public void testComboOnCrsHome()
  {
    assertEquals(0, run("-oh", "stubs/crs_home", "-patchloc", "stubs/patches/combo", "-verify"));
    assertTrue(out.contains("Files check OK: Files from Patch ID 400 are present in Oracle Home "
                            + "\"stubs/crs_home\""));
    // On the CRS home, patch 400 is checked there, and patch 200 is checked in the database home
    // reached through stubs/crs_home/../home.
    assertTrue(out.contains("Files check OK: Files from Patch ID 200 are present in Oracle Home "
                            + "\"stubs/crs_home/../home\""));
  }

  @Test
  public void testComboOnDbAndStandAloneHome()
    throws Exception
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches/combo", "-verify"));
    assertTrue(out.contains("Files check OK: Files from Patch ID 200"));
    // On the database home only 200 is checked. Once home.xml marks the home stand-alone, combo
    // verification is refused, still with status 0.
    assertFalse(out.contains("400"));
    String home = copyStub("home");
    replace(home + "/inventory/home.xml", "standalone=\"false\"", "standalone=\"true\"");
    assertEquals(0, run("-oh", home, "-patchloc", "stubs/patches/combo", "-verify"));
    assertTrue(out.startsWith("Combo patch verification is not appliable for stand alone home."));
  }

  @Test
  public void testOptionalComponentNotInHomeIsLeftOut()
    throws Exception
  {
    String home = copyStub("home");
    // With tools/readme.txt deleted the check fails, while home.xml still lists sample.tools at
    // the patch's version.
    new File(home, "tools/readme.txt").delete();
    assertEquals(1, run("-oh", home, "-patchloc", "stubs/patches/200", "-verify"));
    // Raising sample.tools to a higher version in home.xml, and then removing its element, each
    // leave the component out, so both runs pass.
    replace(home + "/inventory/home.xml", "sample.tools\" version=\"19", "sample.tools\" version=\"20");
    assertEquals(0, run("-oh", home, "-patchloc", "stubs/patches/200", "-verify"));
    replace(home + "/inventory/home.xml", "<component name=\"sample.tools\"", "<other");
    assertEquals(0, run("-oh", home, "-patchloc", "stubs/patches/200", "-verify"));
  }
}
