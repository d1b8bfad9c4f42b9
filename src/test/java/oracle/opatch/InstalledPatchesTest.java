/*
 * Runs lspatches against the stubs/home sample through the shared helper. It checks the exact
 * output of the listing forms, the -id detail block, composite handling and error exits. It also
 * tests the lspatches option tables and Rules directly. The expected text comes from the sample
 * inventory, so edits there must change these strings too.
 */
package oracle.opatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Assume;
import org.junit.Test;

/**
 * Listing installed patches, help, and the checks of the command line.
 */
public class InstalledPatchesTest
  extends LsPatchesTestCase
{

  @Test
  public void testListFoldsSubPatchesIntoActiveOne()
  {
    // Sub-patches 100 and 101 get no line of their own. Only composite 102 and single patch 200
    // each get one line, as ID;description.
    assertEquals(0, run("-oh", "stubs/home"));
    assertEquals("102;Composite part 2\n200;Sample fix\n", out);
  }

  @Test
  public void testBugsOfSubPatchesGoOnActiveLine()
  {
    assertEquals(0, run("-oh", "stubs/home", "-bugs"));
    // Bug numbers follow a second semicolon, comma-separated, and the composite's one line carries
    // all three.
    assertEquals("102;Composite part 2;1001,1002,1003\n200;Sample fix;3001,3002\n", out);
  }

  @Test
  public void testIdPrintsFullBlock()
  {
    assertEquals(0, run("-oh", "stubs/home", "-id", "200"));
    // Only the head and a middle run are pinned, so other lines may change without failing this
    // test.
    assertTrue(out.startsWith("patch_id:200\nunique_patch_id:9200\ndate_of_patch:1 Dec 2026\n"
                              + "applied_date:1 Dec 2026, 10:00:00 hrs"));
    assertTrue(out.contains("patch_description:Sample fix\n"
        + "component:sample.server,19.0.0.0.0,required; sample.tools,19.0.0.0.0,optional\n"
        + "platform:226,Linux x86-64\nexecutable:bin/hello\nprereq_oneoffs:150\n"
        + "coreq_oneoffs:151\nwls_prereq_oneoffs:W1\ninstance_shutdown:true\n"
        + "online_rac_installable:false\noverlay_oneoffs:149\npatch_type:singleton\n"
        + "product_family:db\nauto:false\nbug:3001, server stops on start\n"
        + "bug:3002, wrong greeting\n"));
  }

  @Test
  public void testIdRequiredPrintsOnlyRequiredParts()
  {
    assertEquals(0, run("-oh", "stubs/home", "-id", "200", "-required"));
    // With -required only the ID, required components, platform, executable and prerequisite lines
    // appear, followed by an empty line.
    assertEquals("patch_id:200\ncomponent:sample.server,19.0.0.0.0,required\n"
                 + "platform:226,Linux x86-64\nexecutable:bin/hello\nprereq_oneoffs:150\n"
                 + "coreq_oneoffs:151\nwls_prereq_oneoffs:W1\n\n", out);
  }

  @Test
  public void testCompositePrintsActiveThenSubPatches()
  {
    assertEquals(0, run("-oh", "stubs/home", "-id", "102"));
    assertTrue(out.startsWith("patch_id:102\nsub-patches:100,101\n"));
    // Sub-patch blocks follow the active one, and 101 comes before 100 although the sub-patches
    // line lists 100 first.
    assertTrue(out.indexOf("patch_id:101") < out.indexOf("patch_id:100"));
  }

  @Test
  public void testNonActiveSubPatchIsRedirected()
  {
    assertEquals(0, run("-oh", "stubs/home", "-id", "101"));
    // A non-active sub-patch still exits 0: the notice comes first, then the composite's block.
    assertTrue(out.startsWith("Patch [ 101 ] is a non-active sub-patch of composite patch [ 102 ]"));
    assertTrue(out.contains("patch_id:102\nsub-patches:100,101\n"));
  }

  @Test
  public void testUnknownIdFails()
  {
    assertEquals(1, run("-oh", "stubs/home", "-id", "999"));
    assertTrue(err.startsWith("OUI-67735"));
  }

  @Test
  public void testHomeWithoutInventory()
  {
    // An empty temporary folder serves as a home without inventory. This is reported on standard
    // output with status 0, not as an error.
    assertEquals(0, run("-oh", tmp.getRoot().getPath()));
    assertTrue(out.startsWith("OUI-67121"));
  }

  @Test
  public void testHelp()
  {
    assertEquals(0, run("-help"));
    assertTrue(out.contains("Usage: lspatches"));
  }

  @Test
  public void testRejectedCommandLines()
  {
    // Each rejected form exits 1 and names its fault on standard error. The forms are an unknown
    // option, -id with -patchloc, -verify with nothing to verify, and a home that does not exist.
    assertEquals(1, run("-oh", "stubs/home", "-foo"));
    assertTrue(err.contains("-foo"));
    assertEquals(1, run("-oh", "stubs/home", "-id", "200", "-patchloc", "stubs/patches/200"));
    assertTrue(err.contains("cannot be used together"));
    assertEquals(1, run("-oh", "stubs/home", "-verify"));
    assertTrue(err.contains("need an option"));
    assertEquals(1, run("-oh", "stubs/missing"));
    assertTrue(err.contains("does not exist"));
    // From here the test is skipped when ORACLE_HOME is set, since the no-argument run checks that
    // the variable is reported.
    Assume.assumeTrue(System.getenv("ORACLE_HOME") == null);
    assertEquals(1, run());
    assertTrue(err.contains("ORACLE_HOME"));
  }

  @Test
  public void testOptionRules()
  {
    OPatchEnv.setSessionType("lspatches");
    CmdLineOptionsManager manager = new CmdLineOptionsManager();
    assertTrue(manager.isValidOption("-queryfile"));
    assertFalse(manager.isValidOption("-all"));
    assertTrue(manager.containsMutuallyExclusiveOptions(new String[] { "-queryfile", "-bugs" }));
    assertTrue(manager.containsMutuallyExclusiveOptions(new String[] { "-verify", "-required" }));
    assertFalse(manager.containsMutuallyExclusiveOptions(new String[] { "-oh", "-id", "-verify" }));
    // In the lspatches tables -required is satisfied by -patchloc but not by -queryfile, and
    // -verify is satisfied by -id.
    assertFalse(manager.containsCombinationOptions(new String[] { "-required", "-patchloc" }));
    assertFalse(manager.containsCombinationOptions(new String[] { "-verify", "-id" }));
    assertTrue(manager.containsCombinationOptions(new String[] { "-required", "-queryfile" }));

    // specifiedID, specifiedLoc, required, bugs, verify, queryFile
    assertTrue(Rules.printInstalledPatchInfo(false, false, false, true, false, false));
    // This call is -id -required, which lists installed info, while -id -verify does not.
    assertTrue(Rules.printInstalledPatchInfo(true, false, true, false, false, false));
    assertFalse(Rules.printInstalledPatchInfo(true, false, false, false, true, false));
    assertTrue(Rules.shouldVerifyPatchExist(true, false, false, false, true, false));
    assertTrue(Rules.printStagedPatchInfo(false, true, true, false, false, false));
    assertFalse(Rules.printStagedPatchInfo(false, true, false, false, true, false));
    assertTrue(Rules.verifyStagedPatch(false, true, false, false, true, false));
    assertTrue(Rules.shouldQueryFile(false, false, false, false, false, true));
    assertFalse(Rules.shouldQueryFile(true, false, false, false, false, true));
  }
}
