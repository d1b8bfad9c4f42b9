/*
 * Process-wide static settings: LsPatches.run writes them from the command line before the session
 * runs, and session and inventory code reads them later. Nothing resets them, so a second run in
 * the same JVM sees the earlier values unless each setter is called again. getPatchFilemapInfoLoc
 * only builds a path and touches no state.
 */
package oracle.opatch;

import java.io.File;

/**
 * Settings of the current run, set by the start from the command line and read by the sessions.
 */
public class OPatchEnv
{

  private static String sessionType = "";
  /**
   * Holds the -id value; null when -id is not given.
   */
  private static String rollbackPatchid;
  /**
   * The -patchloc folder, or null.
   */
  private static String patchloc;
  private static String lspQueryfile;
  private static boolean lspRequired;
  private static boolean lspVerified;
  private static boolean lspBugs;
  private static int patchFormat = 0;
  /**
   * Kept as "" rather than null when no composite is staged.
   */
  private static String compositeXMLPath = "";
  /**
   * Set to false by LsPatches, then from home.xml's standalone attribute by
   * OracleHomeInventory.load.
   */
  private static boolean standAloneHome;

  public static String getSessionType()
  {
    return sessionType;
  }

  public static void setSessionType(String type)
  {
    sessionType = type;
  }

  /**
   * The patch ID given with -id.
   */
  public static String getRollbackPatchid()
  {
    return rollbackPatchid;
  }

  public static void setRollbackPatchid(String id)
  {
    rollbackPatchid = id;
  }

  public static String getPatchloc()
  {
    return patchloc;
  }

  public static void setPatchloc(String loc)
  {
    patchloc = loc;
  }

  public static String getLsp_queryfile()
  {
    return lspQueryfile;
  }

  public static void setLsp_queryfile(String file)
  {
    lspQueryfile = file;
  }

  public static boolean isLsp_Required()
  {
    return lspRequired;
  }

  public static void setLsp_Required(boolean required)
  {
    lspRequired = required;
  }

  public static boolean isLsp_Verified()
  {
    return lspVerified;
  }

  public static void setLsp_Verified(boolean verified)
  {
    lspVerified = verified;
  }

  public static boolean isLsp_bugs()
  {
    return lspBugs;
  }

  public static void setLsp_bugs(boolean bugs)
  {
    lspBugs = bugs;
  }

  /**
   * Layout of the staged patch at -patchloc: 0 one patch, 1 composite, 2 a directory of patches,
   * 3 combo.
   */
  public static int getPatchFormat()
  {
    return patchFormat;
  }

  public static void setPatchFormat(int format)
  {
    patchFormat = format;
  }

  /**
   * composite.xml of a staged composite patch, or "" when none is staged.
   */
  public static String getCompositeXMLPath()
  {
    return compositeXMLPath;
  }

  public static void setCompositeXMLPath(String path)
  {
    compositeXMLPath = path;
  }

  public static boolean isStandAloneHome()
  {
    return standAloneHome;
  }

  public static void setStandAloneHome(boolean standAlone)
  {
    standAloneHome = standAlone;
  }

  /**
   * Folder that holds the metadata of installed patch patchID in the home.
   */
  public static String getPatchFilemapInfoLoc(String oracleHomePath, String patchID)
  {
    // For home /h and patch 123 this is /h/inventory/oneoffs/123 where the separator is "/";
    // nothing checks that it exists.
    return new StringBuffer(oracleHomePath).append(File.separator).append("inventory").
        append(File.separator).append("oneoffs").append(File.separator).append(patchID).
        toString();
  }
}
