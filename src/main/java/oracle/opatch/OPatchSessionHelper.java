/*
 * Static helpers with no state. getDBHomes reads db_home paths from the home's inventory/home.xml,
 * and verifyPatchAction runs verify on every kind of action and logs each failure.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

/**
 * Steps that the sessions share: the DB homes of a CRS home, and the file check of a patch.
 */
public class OPatchSessionHelper
{

  /**
   * The DB homes that home.xml of the home lists; relative paths are taken from the home.
   */
  public static String[] getDBHomes(String oracleHomePath)
    throws Exception
  {
    String[] homes = PatchObjectUtil.getAttributeValues(PatchObjectUtil.parseXMLFile(
        OracleHomeInventory.getHomeXML(oracleHomePath)).getDocumentElement(), "db_home", "path");
    for (int i = 0; i < homes.length; i++)
    {
      if (!new File(homes[i]).isAbsolute())
      {
        // A relative entry such as db1 under home /h becomes /h/db1; absolute entries stay as they
        // are. The array is changed in place and returned.
        homes[i] = new File(oracleHomePath, homes[i]).getPath();
      }
    }
    return homes;
  }

  /**
   * Verifies every action of the lists against the patch staged at patchLoc, and logs the home
   * file of each that fails. True when all pass.
   */
  public static boolean verifyPatchAction(String oracleHomePath, String patchLoc,
                                          ArrayList copies, ArrayList jars, ArrayList archives,
                                          ArrayList plugins, ArrayList makes,
                                          GenericInventory inventory)
  {
    // Verification order is copies, jars, archives, plugins, makes, and every action is checked
    // even after a failure, so the log lists each mismatch.
    ArrayList actions = new ArrayList(copies);
    actions.addAll(jars);
    actions.addAll(archives);
    actions.addAll(plugins);
    actions.addAll(makes);
    boolean allPassed = true;
    for (int i = 0; i < actions.size(); i++)
    {
      PatchAction action = (PatchAction) actions.get(i);
      if (!action.verify(oracleHomePath, patchLoc))
      {
        allPassed = false;
        // Failures are only logged, not printed; with no log open, the false result is their only
        // trace.
        OLogger.log(OLogger.SEVERE, new StringBuffer("File check failed: \"").append(
            action.getParentFilePath(oracleHomePath)).append("\" is not as in the patch at \"").
            append(patchLoc).append("\".").toString());
      }
    }
    return allPassed;
  }
}
