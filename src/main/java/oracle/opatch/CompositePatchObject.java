/*
 * Reads the ordered constituent IDs of a composite patch from composite.xml, either in a staged
 * patch or in the home's metadata folder of an installed patch. Every method parses the file again
 * through getConstituentList; nothing is cached, so each call sees the file as it is on disk.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads composite.xml, the ordered list of the constituents of a composite patch. The last
 * constituent is the active one.
 */
public class CompositePatchObject
{

  /**
   * composite.xml of installed patch patchID in the home.
   */
  public static String getCompositeFilePathFromOH(String oracleHomePath, String patchID)
  {
    return PatchObjectUtil.getConfigFile(
        OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID), "composite.xml").getPath();
  }

  /**
   * The constituent IDs of the composite.xml file, in order.
   */
  public static String[] getConstituentList(String compositeXMLPath)
  {
    try
    {
      return PatchObjectUtil.getAttributeValues(PatchObjectUtil.parseXMLFile(
          new File(compositeXMLPath)).getDocumentElement(), "constituent", "id");
    }
    catch (Exception e)
    {
      // Parse and lookup failures are rethrown unchecked, carrying only the message, so callers
      // need no throws clause.
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * The constituent IDs of the file in order, up to and including patchID.
   */
  public static ArrayList getCompositesOrder(String patchID, String compositeXMLPath)
  {
    String[] constituents = getConstituentList(compositeXMLPath);
    ArrayList order = new ArrayList();
    for (int i = 0; i < constituents.length; i++)
    {
      order.add(constituents[i]);
      // The matching ID is added before the break, so it is included: for A, B, C and patchID B
      // the result is [A, B]; with no match the whole list comes back.
      if (constituents[i].equals(patchID))
      {
        break;
      }
    }
    return order;
  }

  /**
   * The active constituent of the composite that installed patch patchID belongs to.
   */
  public static String getActiveConstituent(String oracleHomePath, String patchID)
  {
    return getActiveConstituent(getCompositeFilePathFromOH(oracleHomePath, patchID));
  }

  /**
   * Package-level form that takes the file path directly; OneOffEntry uses it for a patch's own
   * folder.
   */
  static String getActiveConstituent(String compositeXMLPath)
  {
    String[] constituents = getConstituentList(compositeXMLPath);
    // With no constituents this index is -1 and throws.
    return constituents[constituents.length - 1];
  }
}
