/*
 * Loads a patch's inventory.xml into a single OneOffEntry, then serves its ID, its type and its
 * components split by the required flag. toOneOffEntry reads the home's home.xml when that file
 * exists. It writes the applied date of the matching patch element onto that same entry, so every
 * call changes the shared inventory object.
 */
package oracle.opatch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A patch read from its folder: etc/config/inventory.xml, and etc/config/composite.xml for a
 * constituent of a composite patch.
 */
public class PatchObject
{

  private OneOffEntry inventory;

  public PatchObject(String patchLoc)
    throws Exception
  {
    // A missing or unparsable inventory.xml throws from the constructor, so no PatchObject is made
    // for such a folder.
    Element patch = PatchObjectUtil.parseXMLFile(
        PatchObjectUtil.getConfigFile(patchLoc, "inventory.xml")).getDocumentElement();
    inventory = new OneOffEntry(patchLoc, patch);
  }

  public String getPatchID()
  {
    return inventory.getID();
  }

  public String getPatchType()
  {
    return inventory.getPatchType();
  }

  public PatchComponent[] getRequiredPatchComponents()
  {
    return getPatchComponents(true);
  }

  public PatchComponent[] getOptionalPatchComponents()
  {
    return getPatchComponents(false);
  }

  private PatchComponent[] getPatchComponents(boolean required)
  {
    PatchComponent[] all = inventory.getAllComponents();
    ArrayList comps = new ArrayList();
    for (int i = 0; i < all.length; i++)
    {
      // Each component lands in exactly one of the required or optional arrays, in inventory
      // order.
      if (all[i].isRequired() == required)
      {
        comps.add(all[i]);
      }
    }
    return (PatchComponent[]) comps.toArray(new PatchComponent[comps.size()]);
  }

  /**
   * The metadata of inventory.xml.
   */
  public OneOffEntry getPatchInventory()
  {
    return inventory;
  }

  /**
   * The patch as an entry of the home, with the applied date that the home's home.xml records for
   * this patch ID, if any.
   */
  public OneOffEntry toOneOffEntry(String oracleHomePath)
    throws Exception
  {
    File homeXML = OracleHomeInventory.getHomeXML(oracleHomePath);
    if (homeXML.exists())
    {
      return toOneOffEntry(PatchObjectUtil.parseXMLFile(homeXML).getDocumentElement());
    }
    // Without home.xml the entry comes back as it is, with whatever applied date an earlier call
    // left on it.
    return inventory;
  }

  /**
   * The same, with home.xml already read: home is its root element.
   */
  OneOffEntry toOneOffEntry(Element home)
    throws Exception
  {
    NodeList patches = home.getElementsByTagName("patch");
    for (int i = 0; i < patches.getLength(); i++)
    {
      Element patch = (Element) patches.item(i);
      String applied = patch.getAttribute("applied");
      // The search covers all descendants, not only children. Elements with an empty applied
      // attribute are skipped, so the parse never sees them. If several elements match, the last
      // one's date stays, and text not in the form yyyy-MM-dd HH:mm:ss throws ParseException.
      if (patch.getAttribute("id").equals(getPatchID()) && !applied.equals(""))
      {
        inventory.setAppliedDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(applied));
      }
    }
    return inventory;
  }
}
