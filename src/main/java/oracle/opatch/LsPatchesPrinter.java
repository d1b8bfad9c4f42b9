/*
 * Formats installed one-off patches as text lines written through OLogger.
 * printBasicInfoForPatches writes one "id;description[;bugs]" line per patch, and
 * printMetadataForPatches writes a block of "key:value" lines per patch. Both throw
 * NotFoundException for a null array. For an empty array the basic printer prints message
 * OUI-67095, while the metadata printer throws with that message's text. Composite patch
 * constituents are grouped under their active constituent's ID. The basic printer hides inactive
 * constituents and folds their bug IDs into the active one. The metadata printer lists inactive
 * constituents as sub-patches and may reorder entries using the composite XML.
 */
package oracle.opatch;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeSet;

public class LsPatchesPrinter
{

  /**
   * Makes two passes: the first collects bug IDs of inactive composite constituents per active
   * constituent, and the second prints each non-composite entry and each active constituent.
   */
  protected static void printBasicInfoForPatches(String oracleHomePath,
                                                 OneOffEntry[] oneOffs,
                                                 boolean showBugs)
      throws NotFoundException
  {
    StringBuffer buff;

    buff = new StringBuffer("LsPatchesPrinter::printInstalledPatches() call");
    OLogger.debug(buff);

    if (oneOffs == null )
    {
      buff = new StringBuffer("Array of OneOffEntry is null");
      OLogger.debug(buff);
      throw new NotFoundException(buff.toString());
    }

    // Sorts the caller's array in place, using OneOffEntry's natural ordering.
    Arrays.sort(oneOffs);

    if (oneOffs.length == 0)
    {
      OLogger.printlnres("OUI-67095");
      return;
    }
    // Maps an active constituent ID to a TreeSet of bug IDs, so merged bugs are deduplicated and
    // ordered as strings (for example "10" sorts before "9").
    HashMap cumulativeBugs = new HashMap();
    for (int i = 0; i < oneOffs.length; i++)
    {
      OneOffEntry entry = oneOffs[i];
      if (entry.getIsComposite())
      {
        // The active constituent is resolved from the Oracle home for every composite entry, here
        // and again in the printing pass.
        String activeConstituentID = CompositePatchObject.
            getActiveConstituent(oracleHomePath, entry.getID());
        if (!entry.getID().equals(activeConstituentID))
        {
          TreeSet cumulative = (TreeSet) cumulativeBugs.
              get(activeConstituentID);
          if (cumulative == null)
          {
            cumulativeBugs.put(activeConstituentID, (cumulative = new TreeSet()));
          }
          cumulative.addAll(Arrays.asList(entry.getBugIDsFixed()));
          cumulativeBugs.put(activeConstituentID, cumulative);
        }
      }
    }

    for (int i = 0; i < oneOffs.length; i++)
    {
      OneOffEntry entry = oneOffs[i];
      // A composite entry that is not its own active constituent is skipped; its bugs were already
      // gathered into the active entry's set.
      if( !entry.getIsComposite() ||
          entry.getID().equals(CompositePatchObject.getActiveConstituent(oracleHomePath,
              entry.getID())))
      {
        buff = new StringBuffer();
        buff.append(entry.getID());
        buff.append(";");
        buff.append(entry.getPatchDesc());
        if (showBugs)
        {
          buff.append(";");
          String[] bugs = entry.getBugIDsFixed();
          if (entry.getIsComposite())
          {
            // The entry's own bugs are merged into the gathered set. For example, own bugs
            // {"3","1"} plus gathered {"2","1"} print as "1,2,3".
            TreeSet cumulatives = (TreeSet) cumulativeBugs.get(entry.getID());
            if (cumulatives != null)
            {
              cumulatives.addAll(Arrays.asList(bugs));
              bugs = new String[cumulatives.size()];
              cumulatives.toArray(bugs);
            }
          }
          // Bug IDs are joined with commas and no trailing comma; an entry with no bugs leaves the
          // line ending in ";".
          for (int j = 0; j < bugs.length; j++)
          {
            String bugId = bugs[j];
            if (j != (bugs.length - 1))
            {
              buff.append(new StringBuffer().append(bugId).append(",").
                          toString());
            }
            else
            {
              buff.append(bugId);
            }
          }
        }
        OLogger.println(buff.toString());
      }
    }
  }

  /**
   * Prints one metadata block per entry. With required set, the block is cut down to patch_id,
   * required components, platforms, executables, prereq, coreq and WLS prereq lines.
   */
  protected static void printMetadataForPatches(String oracleHomePath,
                                                OneOffEntry[] oneOffs,
                                                boolean required)
      throws NotFoundException
  {
    StringBuffer buff;

    buff = new StringBuffer("LsPatchesPrinter::printMetadataforPatches() call");
    OLogger.debug(buff);

    if (oneOffs == null )
    {
      buff = new StringBuffer("Array of OneOffEntry is null");
      OLogger.debug(buff);
      throw new NotFoundException(buff.toString());
    }

    // Unlike the basic printer, an empty array is an error here and carries the OUI-67095 text.
    if (oneOffs.length == 0)
    {
      String noOneOff = OLogger.getString("OUI-67095");
      throw new NotFoundException(noOneOff);
    }
    // subPatchMap lists, per active constituent ID, the IDs of its inactive constituents in array
    // order. compositeOrder holds the IDs read from the composite XML, when one is found.
    HashMap subPatchMap = new HashMap();
    ArrayList compositeOrder = new ArrayList();
    for (int i = 0; i < oneOffs.length; i++)
    {
      OneOffEntry entry = oneOffs[i];
      if (entry.getIsComposite())
      {
        // The active constituent comes from the entry itself here, not from the Oracle home lookup
        // the basic printer uses.
        String activeConstituentID = entry.getActiveConstituent();
        if (!entry.getID().equals(activeConstituentID))
        {
          ArrayList subPatches = (ArrayList) subPatchMap.get(activeConstituentID);
          if (subPatches == null)
          {
            subPatchMap.put(activeConstituentID, (subPatches = new ArrayList()));
          }
          subPatches.add(entry.getID());
          subPatchMap.put(activeConstituentID, subPatches);
        }
        else
        {
          // A composite XML path set in OPatchEnv takes precedence; an empty one falls back to the
          // path derived from the home and the patch ID. compositeOrder is replaced for each
          // active composite whose file exists, so the last such entry decides the order.
          String compositeXMLPath = OPatchEnv.getCompositeXMLPath();
          if(compositeXMLPath.equals("")){
            compositeXMLPath = CompositePatchObject.getCompositeFilePathFromOH(
                oracleHomePath, entry.getID());
          }
          if (new File(compositeXMLPath).exists())
          {
            compositeOrder = CompositePatchObject.getCompositesOrder(
                entry.getID(), compositeXMLPath);
          }
        }
      }
    }

    OneOffEntry[] sortedOneOffs = new OneOffEntry[oneOffs.length];
    int index = 0, compositeIndex = 0;

    // Entries whose ID is currently last in compositeOrder are packed from the front, and each
    // match removes that ID. Other entries fill the slots from the end, in reverse, counting only
    // the entries placed there, so the two ends never meet. Once compositeOrder
    // is empty, indexOf returns -1, which equals compositeLen - 1, so every later entry is also
    // packed from the front.
    if (compositeOrder.size() > 0)
    {
      for (index = 0; index < oneOffs.length; index++)
      {
        int compositeLen = compositeOrder.size();
        String currentID = oneOffs[index].getID();
        // Example: compositeOrder [A,B] and entries [X,B,A,Y]. X is not last, so it goes to slot
        // 3. B is last, so it goes to slot 0 and the order becomes [A]. A then goes to slot 1 and
        // the order becomes []. Y matches -1 == -1 and goes to slot 2. The result is [B,A,Y,X].
        if (compositeOrder.indexOf(currentID) == (compositeLen - 1))
        {
          sortedOneOffs[compositeIndex] = oneOffs[index];
          compositeIndex++;
          compositeOrder.remove(currentID);
        }
        else
        {
          sortedOneOffs[oneOffs.length - (index - compositeIndex) - 1] = oneOffs[index];
        }
      }
    }
    else
    {
      // Without a composite order, entries print in the caller's order, since this method does not
      // sort.
      sortedOneOffs = oneOffs;
    }

    for (int i = 0; i < sortedOneOffs.length; i++)
    {

      OneOffEntry entry = sortedOneOffs[i];
      buff = new StringBuffer();
      String patchID = new StringBuffer().append("patch_id:").append(entry.getID()).toString();
      buff.append(new StringBuffer().append(patchID).append("\n").toString());
      if (!required)
      {
        String uid = entry.getPSENumber();
        String createDate = entry.getCreationDate();
        Date appliedDate = entry.getAppliedDate();
        String patchDesc = entry.getPatchDesc();
        String bundleDesc = entry.getBundleDesc();

        if (entry.getIsComposite())
        {
          String activeID = entry.getActiveConstituent();
          if (entry.getID().equals(activeID))
          {
            ArrayList subPatches = (ArrayList) subPatchMap.get(activeID);
            if (subPatches != null)
            {
              // Sub-patch IDs are built with a leading comma that is then stripped: ["2","3"]
              // becomes ",2,3" and then "2,3".
              String subPatchString = "";
              for (int z = 0; z < subPatches.size(); z++)
              {
                subPatchString = new StringBuffer().append(subPatchString).append(
                    ",").append(subPatches.get(z)).toString();
              }
              if(subPatchString.startsWith(",")){
                subPatchString = subPatchString.substring(1);
              }
              buff.append(new StringBuffer().append("sub-patches:").append(subPatchString).append("\n").toString());
            }
          }
        }
        if (uid != null && !uid.equals(""))
        {
          buff.append(new StringBuffer().append("unique_patch_id:").append(uid).append("\n").toString());
        }
        // date_of_patch is written unconditionally; a null creation date appends the text "null".
        buff.append(new StringBuffer().append("date_of_patch:").append(createDate).append("\n").toString());
        if (appliedDate != null)
        {
          // The pattern gives an unpadded day, short month name, 24-hour time, a literal "hrs" and
          // the short zone name, using the default locale and time zone.
          SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy, HH:mm:ss 'hrs' zz");
          String appliedDateString = format.format(appliedDate);
          buff.append(new StringBuffer().append("applied_date:").append(appliedDateString).append("\n").toString());
        }
        if (patchDesc != null && !patchDesc.equals(""))
        {
          buff.append(new StringBuffer().append("patch_description:").append(patchDesc).append("\n").toString());
        }
        if (bundleDesc != null && !bundleDesc.equals(""))
        {
          buff.append(new StringBuffer().append("bundle_description:").append(bundleDesc).append("\n").toString());
        }
      }
      // get all components present in the patch
      PatchComponent[] allComps = entry.getAllComponents();

      // if "required" option is set we remove optional components
      // from the array of components
      ArrayList reqComps = new ArrayList();
      if (required)
      {
        for (int j = 0; j < allComps.length; j++)
        {
          PatchComponent comp = allComps[j];
          if (comp.isRequired())
          {
            reqComps.add(comp);
          }
        }
        allComps = new PatchComponent[reqComps.size()];
        reqComps.toArray(allComps);
      }

      // In required mode this length is the filtered count, so a patch with no required components
      // prints no component line.
      if (allComps.length > 0)
      {
        buff.append("component:");
      }
      // Set once a component has been written, so "; " goes before every component but the
      // first. Each component prints as "id,version,required" or "id,version,optional".
      boolean compWritten = false;
      for (int j = 0; j < allComps.length; j++)
      {
        PatchComponent comp = allComps[j];
        String id = comp.getID();
        String version = comp.getVersion();
        boolean reqOpt = comp.isRequired();

        // After the required-mode filter every remaining component is required, so this test only
        // skips entries when the array was not filtered.
        if ( !required || (required && reqOpt))
        {
          if (compWritten)
          {
            buff.append("; ");
          }
          compWritten = true;
          buff.append(new StringBuffer().append(id).append(",").toString());
          buff.append(new StringBuffer().append(version).append(",").toString());
          buff.append(reqOpt ? "required" : "optional");
        }
      }
      if (allComps.length > 0)
      {
        buff.append("\n");
      }
      // Platforms print as "id,desc" joined by "; ". The list, like those that follow, gets its
      // label and final newline only when it is non-empty.
      Platform[] supPlatforms = entry.getSupportedPlatforms();
      if (supPlatforms.length > 0)
      {
        buff.append("platform:");
      }
      for (int j = 0; j < supPlatforms.length; j++)
      {
        Platform platform = supPlatforms[j];
        String desc = platform.getDesc();
        String id = platform.getID();
        buff.append(new StringBuffer().append(id).append(",").toString());
        buff.append(desc);
        if (j != (supPlatforms.length - 1))
        {
          buff.append("; ");
        }
        else
        {
          buff.append("\n");
        }
      }

      String[] exes = entry.getExecutables();
      if (exes.length > 0)
      {
        buff.append("executable:");
      }
      for (int j = 0; j < exes.length; j++)
      {
        buff.append(exes[j]);
        if (j != (exes.length - 1))
        {
          buff.append("; ");
        }
        else
        {
          buff.append("\n");
        }
      }
      // Prereq, coreq, WLS prereq and overlay lists share one format: items joined by "; ", with a
      // newline after the last.
      String[] prePID = entry.getPrereqPatchIDs();
      if (prePID.length > 0)
      {
        buff.append("prereq_oneoffs:");
      }
      for (int j = 0; j < prePID.length; j++)
      {
        String prereqPatchId = prePID[j];
        buff.append(prereqPatchId);
        if (j != (prePID.length - 1))
        {
          buff.append("; ");
        }
        else
        {
          buff.append("\n");
        }
      }
      String[] coreq = entry.getCoreqPatchIDs();
      if (coreq.length > 0)
      {
        buff.append("coreq_oneoffs:");
      }
      for (int j = 0; j < coreq.length; j++)
      {
        buff.append(coreq[j]);
        if (j != (coreq.length - 1))
        {
          buff.append("; ");
        }
        else
        {
          buff.append("\n");
        }
      }
      WLSPatch[] wlsPrereq = entry.getWlsPrereqPatchIDs();
      if (wlsPrereq.length > 0)
      {
        buff.append("wls_prereq_oneoffs:");
      }
      for (int j = 0; j < wlsPrereq.length; j++)
      {
        WLSPatch wlsp = wlsPrereq[j];
        buff.append(wlsp.getPatchID());
        if (j != (wlsPrereq.length - 1))
        {
          buff.append("; ");
        }
        else
        {
          buff.append("\n");
        }
      }
      if (!required)
      {
        boolean instanceShutdown = entry.isInstanceShutdown();
        boolean isRolling = entry.isRolling();
        boolean isAuto = entry.isAuto();
        String shutdownMsg = entry.getInstanceShutdownMessage();

        String[] overlays = entry.getOverLayPatchIDs();
        String patchType = entry.getPatchType();
        // instance_shutdown, online_rac_installable and auto are always written in full mode, as
        // true or false.
        buff.append(new StringBuffer().append("instance_shutdown:").append(instanceShutdown).append("\n").toString());
        if (shutdownMsg != null && !shutdownMsg.equals(""))
        {
          buff.append(new StringBuffer().append(
              "instance_shutdown_message:").append(shutdownMsg).
                      append("\n").toString());
        }
        buff.append(new StringBuffer().append("online_rac_installable:").append(isRolling).append("\n").toString());
        if (overlays.length > 0)
        {
          buff.append("overlay_oneoffs:");
        }
        for (int j = 0; j < overlays.length; j++)
        {
          buff.append(overlays[j]);
          if (j != (overlays.length - 1))
          {
            buff.append("; ");
          }
          else
          {
            buff.append("\n");
          }
        }
        if (patchType != null && !patchType.equals(""))
        {
          buff.append(new StringBuffer().append("patch_type:").append(patchType).append("\n").toString());
        }
        String productFamily = entry.getProductFamily();
        if (productFamily != null && !productFamily.equals(""))
        {
          buff.append(new StringBuffer().append("product_family:").append(productFamily).append("\n").toString());
        }
        buff.append(new StringBuffer().append("auto:").append(isAuto).append("\n").toString());
        Bug[] bugs = entry.getBugsFixed();
        // Each fixed bug gets its own line, "bug:<id>, <description>".
        for (int j = 0; j < bugs.length; j++)
        {
          Bug bug = bugs[j];
          buff.append(new StringBuffer().append("bug:").append(bug.getBugID()).append(", ").toString());
          buff.append(new StringBuffer().append(bug.getDesc()).append("\n").toString());
        }
      }
      OLogger.println(buff.toString());
      // A blank line separates patch blocks, with none after the last.
      if (i != (sortedOneOffs.length - 1))
      {
        OLogger.println("");
      }
    }
  }
}
