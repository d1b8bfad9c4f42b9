/*
 * Implements the home inventory from inventory/home.xml. load parses it once into a map of
 * component name to version, a crs flag and an array of installed patches, and also writes the
 * standalone flag into OPatchEnv; haveComponents then checks a patch's components against the map.
 * Until load runs, the map and the patch array are empty.
 */
package oracle.opatch;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * The inventory of a home, read from inventory/home.xml: its components, its installed patches,
 * and whether it is a CRS home or a stand-alone home.
 */
public class OracleHomeInventory
  extends GenericInventory
{

  private String oracleHomePath;
  private boolean crsHome;
  /**
   * Component name to version text; a repeated name keeps the last version.
   */
  private HashMap componentVersions = new HashMap();
  private OneOffEntry[] installedPatches = new OneOffEntry[0];

  OracleHomeInventory(String oracleHomePath)
  {
    this.oracleHomePath = oracleHomePath;
  }

  static File getHomeXML(String oracleHomePath)
  {
    return new File(oracleHomePath, "inventory" + File.separator + "home.xml");
  }

  /**
   * Reads home.xml; each installed patch is loaded from its metadata in the home.
   */
  public void load()
    throws Exception
  {
    Element home = PatchObjectUtil.parseXMLFile(getHomeXML(oracleHomePath)).getDocumentElement();
    crsHome = Boolean.parseBoolean(home.getAttribute("crs"));
    // Writes process-wide state, replacing the false that LsPatches set.
    OPatchEnv.setStandAloneHome(Boolean.parseBoolean(home.getAttribute("standalone")));
    String[] names = PatchObjectUtil.getAttributeValues(home, "component", "name");
    String[] versions = PatchObjectUtil.getAttributeValues(home, "component", "version");
    for (int i = 0; i < names.length; i++)
    {
      componentVersions.put(names[i], versions[i]);
    }
    String[] ids = PatchObjectUtil.getAttributeValues(home, "patch", "id");
    installedPatches = new OneOffEntry[ids.length];
    for (int i = 0; i < ids.length; i++)
    {
      // Each patch ID in home.xml is loaded from the home's metadata; one failure ends load with
      // that exception, leaving installedPatches partly filled with nulls after it.
      installedPatches[i] = PatchObjectUtil.loadPatch(oracleHomePath, ids[i]).toOneOffEntry(home);
    }
  }

  public boolean isCRSHome()
  {
    return crsHome;
  }

  public OneOffEntry[] getInstalledPatches()
  {
    return installedPatches;
  }

  /**
   * Each component itself when the home has it; a PatchComponentMissing when the home has no
   * component of that name; a PatchComponentHigherVersionFound when the home's is of a higher
   * version, unless the patch is a mini patch set.
   */
  public PatchComponent[] haveComponents(PatchComponent[] comps, boolean miniPatchSet)
  {
    PatchComponent[] found = new PatchComponent[comps.length];
    for (int i = 0; i < comps.length; i++)
    {
      PatchComponent comp = comps[i];
      String homeVersion = (String) componentVersions.get(comp.getName());
      // Names match exactly, letter case included.
      if (homeVersion == null)
      {
        found[i] = new PatchComponentMissing(comp.getName(), comp.getVersion(), comp.isRequired());
      }
      else if (!miniPatchSet && compareVersions(homeVersion, comp.getVersion()) > 0)
      {
        found[i] = new PatchComponentHigherVersionFound(comp.getName(), comp.getVersion(),
                                                        comp.isRequired());
      }
      else
      {
        found[i] = comp;
      }
    }
    return found;
  }

  /**
   * Compares dotted versions part by part as numbers; a missing part counts as 0.
   */
  private static int compareVersions(String v1, String v2)
  {
    String[] p1 = v1.split("\\.");
    String[] p2 = v2.split("\\.");
    for (int i = 0; i < Math.max(p1.length, p2.length); i++)
    {
      // Every part must be a number; a part such as 3a makes Long.parseLong throw
      // NumberFormatException.
      long n1 = i < p1.length ? Long.parseLong(p1[i]) : 0;
      long n2 = i < p2.length ? Long.parseLong(p2[i]) : 0;
      if (n1 != n2)
      {
        // The first differing part decides: 19.10 against 19.9 compares 10 with 9 and returns 1,
        // unlike a string comparison.
        return n1 < n2 ? -1 : 1;
      }
    }
    return 0;
  }
}
