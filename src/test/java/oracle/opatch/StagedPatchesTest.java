/*
 * Runs lspatches with -patchloc on the staged samples under stubs/patches and checks the printed
 * detail blocks. It covers a single patch, a composite, a composite folder holding another patch,
 * a folder of patches, a combo, and a location with no patch.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Printing staged patches in each of the four formats.
 */
public class StagedPatchesTest
  extends LsPatchesTestCase
{

  @Test
  public void testOnePatch()
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches/300"));
    assertTrue(out.startsWith("patch_id:300\nunique_patch_id:9300\ndate_of_patch:5 Dec 2026\n"
                              + "patch_description:Fix not installed anywhere\n"));
  }

  @Test
  public void testAppliedDateOfStagedPatchIsCleared()
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches/200"));
    assertTrue(out.startsWith("patch_id:200\n"));
    // Patch 200 is also installed in stubs/home, yet its staged listing shows no applied date.
    assertFalse(out.contains("applied_date"));
  }

  @Test
  public void testComposite()
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches/composite"));
    assertTrue(out.startsWith("patch_id:102\nsub-patches:100,101\n"));
    assertTrue(out.indexOf("patch_id:101") < out.indexOf("patch_id:100"));
  }

  @Test
  public void testCompositeBesideAnotherPatch()
    throws Exception
  {
    String patches = copyStub("patches");
    // The move is made in a copy so that the shared sample stays unchanged. The composite's own
    // patches and 300 must then all be listed.
    new File(patches, "300").renameTo(new File(patches, "composite/300"));
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", patches + "/composite"));
    assertTrue(out.startsWith("patch_id:102\n"));
    assertTrue(out.contains("\npatch_id:300\n"));
    assertTrue(out.contains("\npatch_id:100\n"));
  }

  @Test
  public void testDirectoryOfPatches()
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches"));
    assertTrue(out.contains("patch_id:200\n"));
    assertTrue(out.contains("patch_id:300\n"));
    // Patch 400, printed first for the combo folder, is not printed when stubs/patches itself is
    // listed.
    assertFalse(out.contains("patch_id:400"));
  }

  @Test
  public void testCombo()
  {
    assertEquals(0, run("-oh", "stubs/home", "-patchloc", "stubs/patches/combo"));
    assertTrue(out.startsWith("patch_id:400\n"));
    assertTrue(out.contains("\npatch_id:200\n"));
  }

  @Test
  public void testNoPatchAtLocation()
  {
    assertEquals(1, run("-oh", "stubs/home", "-patchloc", "stubs/home/bin"));
    assertTrue(err.startsWith("OUI-67736"));
  }
}
