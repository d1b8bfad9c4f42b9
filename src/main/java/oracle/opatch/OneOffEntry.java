/*
 * Builds an in-memory patch record from one patch element: the constructor copies plain
 * attributes, pairs up repeated child elements into Bug, Platform and WLSPatch arrays, and turns
 * each component's child elements into typed action lists. Getters return the stored arrays, and
 * getPatchActions flattens the actions of all components. Whether the patch is composite is not
 * stored but checked on disk each time, through composite.xml in the patch folder. appliedDate is
 * the only field set after construction.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The metadata of one patch, staged or installed, as inventory.xml of its folder gives it.
 * Entries order by patch ID.
 */
public class OneOffEntry
  implements Comparable
{

  /**
   * Folder of the patch, used only to find its composite.xml.
   */
  private String patchDir;
  private String id;
  private String pseNumber;
  private String creationDate;
  /**
   * Not read from the element; null until setAppliedDate is called.
   */
  private Date appliedDate;
  private String patchDesc;
  private String bundleDesc;
  private String patchType;
  private String productFamily;
  private boolean instanceShutdown;
  private String instanceShutdownMessage;
  private boolean rolling;
  private boolean auto;
  private boolean miniPatchSet;
  private Bug[] bugs;
  private Platform[] platforms;
  private String[] executables;
  private String[] prereqs;
  private String[] coreqs;
  private WLSPatch[] wlsPrereqs;
  private String[] overlays;
  private PatchComponent[] components;

  /**
   * Reads the patch element of inventory.xml; patchDir is the folder of the patch.
   */
  OneOffEntry(String patchDir, Element patch)
  {
    this.patchDir = patchDir;
    // DOM getAttribute returns an empty string for a missing attribute, so these strings are not
    // null.
    id = patch.getAttribute("id");
    pseNumber = patch.getAttribute("unique_patch_id");
    creationDate = patch.getAttribute("date_of_patch");
    patchDesc = patch.getAttribute("patch_description");
    bundleDesc = patch.getAttribute("bundle_description");
    patchType = patch.getAttribute("patch_type");
    productFamily = patch.getAttribute("product_family");
    // parseBoolean gives true only for "true" in any letter case; a missing attribute or any other
    // text gives false.
    instanceShutdown = Boolean.parseBoolean(patch.getAttribute("instance_shutdown"));
    instanceShutdownMessage = patch.getAttribute("instance_shutdown_message");
    rolling = Boolean.parseBoolean(patch.getAttribute("online_rac_installable"));
    auto = Boolean.parseBoolean(patch.getAttribute("auto"));
    miniPatchSet = Boolean.parseBoolean(patch.getAttribute("mini_patch_set"));

    // Bug i pairs the i-th id with the i-th description, and there are as many bugs as ids.
    String[] bugIDs = PatchObjectUtil.getAttributeValues(patch, "bug", "id");
    String[] bugDescs = PatchObjectUtil.getAttributeValues(patch, "bug", "description");
    bugs = new Bug[bugIDs.length];
    for (int i = 0; i < bugs.length; i++)
    {
      bugs[i] = new Bug(bugIDs[i], bugDescs[i]);
    }
    String[] platformIDs = PatchObjectUtil.getAttributeValues(patch, "platform", "id");
    String[] platformDescs = PatchObjectUtil.getAttributeValues(patch, "platform", "description");
    platforms = new Platform[platformIDs.length];
    for (int i = 0; i < platforms.length; i++)
    {
      platforms[i] = new Platform(platformIDs[i], platformDescs[i]);
    }
    String[] wlsIDs = PatchObjectUtil.getAttributeValues(patch, "wls_prereq", "id");
    wlsPrereqs = new WLSPatch[wlsIDs.length];
    for (int i = 0; i < wlsPrereqs.length; i++)
    {
      wlsPrereqs[i] = new WLSPatch(wlsIDs[i]);
    }
    executables = PatchObjectUtil.getAttributeValues(patch, "executable", "path");
    prereqs = PatchObjectUtil.getAttributeValues(patch, "prereq", "id");
    coreqs = PatchObjectUtil.getAttributeValues(patch, "coreq", "id");
    overlays = PatchObjectUtil.getAttributeValues(patch, "overlay", "id");

    // getElementsByTagName searches all descendants, not only direct children, so component
    // elements nested deeper are read too.
    NodeList comps = patch.getElementsByTagName("component");
    components = new PatchComponent[comps.getLength()];
    for (int i = 0; i < components.length; i++)
    {
      Element comp = (Element) comps.item(i);
      PatchComponent pc = new PatchComponent(comp.getAttribute("name"),
          comp.getAttribute("version"), !Boolean.parseBoolean(comp.getAttribute("optional")));
      // "*" matches every descendant of the component; tags other than copy, jar, archive and make
      // are skipped, so this loop adds no plugin actions.
      NodeList actions = comp.getElementsByTagName("*");
      for (int j = 0; j < actions.getLength(); j++)
      {
        Element action = (Element) actions.item(j);
        String tag = action.getTagName();
        // Empty when the element has no path attribute.
        String path = action.getAttribute("path");
        if (tag.equals("copy"))
        {
          pc.getCopyList().add(new CopyAction(path));
        }
        else if (tag.equals("jar"))
        {
          pc.getJarList().add(new JarAction(path, action.getAttribute("entry")));
        }
        else if (tag.equals("archive"))
        {
          pc.getArchiveList().add(new ArchiveAction(path, action.getAttribute("member")));
        }
        else if (tag.equals("make"))
        {
          pc.getMakeList().add(new MakeAction(path));
        }
      }
      components[i] = pc;
    }
  }

  public int compareTo(Object other)
  {
    // Compares IDs as strings, so "9" sorts after "10"; any other type of argument throws
    // ClassCastException.
    return id.compareTo(((OneOffEntry) other).getID());
  }

  public String getID()
  {
    return id;
  }

  /**
   * The unique patch ID.
   */
  public String getPSENumber()
  {
    return pseNumber;
  }

  public String getCreationDate()
  {
    return creationDate;
  }

  public Date getAppliedDate()
  {
    return appliedDate;
  }

  public void setAppliedDate(Date appliedDate)
  {
    this.appliedDate = appliedDate;
  }

  public String getPatchDesc()
  {
    return patchDesc;
  }

  public String getBundleDesc()
  {
    return bundleDesc;
  }

  public String getPatchType()
  {
    return patchType;
  }

  public String getProductFamily()
  {
    return productFamily;
  }

  public boolean isInstanceShutdown()
  {
    return instanceShutdown;
  }

  public String getInstanceShutdownMessage()
  {
    return instanceShutdownMessage;
  }

  /**
   * True when the patch can be installed on a running cluster, one node at a time.
   */
  public boolean isRolling()
  {
    return rolling;
  }

  public boolean isAuto()
  {
    return auto;
  }

  public boolean isMiniPatchSet()
  {
    return miniPatchSet;
  }

  public Bug[] getBugsFixed()
  {
    // Returns the stored array itself, so a caller's changes to it show in this entry.
    return bugs;
  }

  public String[] getBugIDsFixed()
  {
    // A new array on each call, in the order of the bugs.
    String[] ids = new String[bugs.length];
    for (int i = 0; i < bugs.length; i++)
    {
      ids[i] = bugs[i].getBugID();
    }
    return ids;
  }

  public Platform[] getSupportedPlatforms()
  {
    return platforms;
  }

  public String[] getExecutables()
  {
    return executables;
  }

  public String[] getPrereqPatchIDs()
  {
    return prereqs;
  }

  public String[] getCoreqPatchIDs()
  {
    return coreqs;
  }

  public WLSPatch[] getWlsPrereqPatchIDs()
  {
    return wlsPrereqs;
  }

  public String[] getOverLayPatchIDs()
  {
    return overlays;
  }

  public PatchComponent[] getAllComponents()
  {
    return components;
  }

  /**
   * The actions of all components: copies, jars, archives, makes and plugins.
   */
  public PatchAction[] getPatchActions()
  {
    // Per component, actions are added as copies, jars, archives, makes, then plugins; components
    // follow their document order.
    ArrayList actions = new ArrayList();
    for (int i = 0; i < components.length; i++)
    {
      actions.addAll(components[i].getCopyList());
      actions.addAll(components[i].getJarList());
      actions.addAll(components[i].getArchiveList());
      actions.addAll(components[i].getMakeList());
      actions.addAll(components[i].getPluginList());
    }
    return (PatchAction[]) actions.toArray(new PatchAction[actions.size()]);
  }

  /**
   * True for a constituent of a composite patch: its folder holds composite.xml.
   */
  public boolean getIsComposite()
  {
    // Checked on disk at each call, so the result follows the file if it is added or removed
    // later.
    return getCompositeFile().exists();
  }

  public String getActiveConstituent()
  {
    // Throws, through getConstituentList, when the folder has no readable composite.xml;
    // getIsComposite tells beforehand.
    return CompositePatchObject.getActiveConstituent(getCompositeFile().getPath());
  }

  private File getCompositeFile()
  {
    return PatchObjectUtil.getConfigFile(patchDir, "composite.xml");
  }
}
