/*
 * Lists and checks patches for an Oracle home on behalf of the lspatches command. process reads
 * the option flags from OPatchEnv and asks Rules which of five actions apply. It runs them in a
 * fixed order: verify an installed patch, find the patch that owns a file, print staged patch
 * metadata, print installed patch metadata, verify a staged patch against the home. The
 * inventory-based actions load a GenericInventory for the home and compare its OneOffEntry records
 * with metadata read through PatchObject. Failures surface as NotFoundException or
 * VerifyFailedException, and most other errors are rethrown as RuntimeException.
 */
package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Session for the lspatches command; it holds no fields of its own and passes this session to
 * GenericInventory.createInstance so that the inventory is tied to it.
 */
public class LsPatchesSession
  extends OPatchSession
{
  protected LsPatchesSession(String name, boolean readOnly)
  {
    super(name, readOnly);
  }
  
  /**
   * Entry point for the command. Every option comes from OPatchEnv rather than from parameters,
   * and the five Rules decisions are computed up front from the same six flags. Actions then run
   * in the order below; an exception from an earlier action skips all later ones. Example: with a
   * patch ID and the verify flag set, Rules may select only verifyPatchExist, so
   * verifyInstalledPatch runs and nothing is printed from the inventory listing.
   */
  protected void process(String oracleHomePath)
    throws RuntimeException, NotFoundException
  {
    StringBuffer buff = new StringBuffer("LsPatchesSession::process() invoke");
    OLogger.debug(buff);
    
    String patchId = OPatchEnv.getRollbackPatchid();
    String patchLoc = OPatchEnv.getPatchloc();
    String qfile = OPatchEnv.getLsp_queryfile();
    boolean required = OPatchEnv.isLsp_Required();
    boolean verify = OPatchEnv.isLsp_Verified();
    boolean bugs = OPatchEnv.isLsp_bugs();
    
    // A null value and an empty string both count as not specified, so options left unset and
    // options set blank behave alike.
    boolean specifiedID = (patchId != null) && (!patchId.equals(""));
    boolean specifiedLoc = (patchLoc != null) && (!patchLoc.equals(""));
    boolean queryFile = (qfile != null) && (!qfile.equals(""));
    
    // Each Rules method takes the same six flags in the same order; keep that argument order if a
    // flag is added or removed.
    boolean verifyPatchExist = Rules.shouldVerifyPatchExist(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
    boolean shouldPrintInstalledPatch = Rules.printInstalledPatchInfo(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
    
    boolean shouldPrintStagedPatch = Rules.printStagedPatchInfo(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
    boolean shouldQueryFile = Rules.shouldQueryFile(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
    boolean verifyStagedPatch = Rules.verifyStagedPatch(specifiedID, specifiedLoc, required, bugs, verify, queryFile);
    
    // Builds one debug line showing the inputs and the decisions, so the log records why each
    // action ran or was skipped.
    buff = new StringBuffer(new StringBuffer().append("Option: [ required:").append(required).append(" ] ").toString());
    buff.append(new StringBuffer().append(" [ verify:").append(verify).append(" ] ").toString());
    buff.append(new StringBuffer().append(" [ bugs:").append(bugs).append(" ] ").toString());
    buff.append(new StringBuffer().append(" [ specifiedID:").append(specifiedID).append(" ] ").toString());
    buff.append(new StringBuffer().append(" [ specifiedLoc:").append(specifiedLoc).append(" ] ").toString());
    buff.append(new StringBuffer().append(" [ queryFile:").append(queryFile).append(" ] \n").toString());
    

    buff.append(new StringBuffer().append("Rules : [ verifyPatchExist:").append(verifyPatchExist).append(" ] ").toString());
    buff.append(new StringBuffer().append("[ shouldPrintInstalledPatch:").append(shouldPrintInstalledPatch).append(" ] ").toString());
    buff.append(new StringBuffer().append("[ shouldPrintStagedPatch:").append(shouldPrintStagedPatch).append(" ] ").toString());
    buff.append(new StringBuffer().append("[ shouldQueryFile:").append(shouldQueryFile).append(" ] ").toString());
    buff.append(new StringBuffer().append("[ verifyStagedPatch:").append(verifyStagedPatch).append(" ] ").toString());
    
    OLogger.debug(buff);
    
    // Checks run before printing, so a missing or broken installed patch stops the command before
    // any listing is printed.
    if (verifyPatchExist)
    {
      verifyInstalledPatch(oracleHomePath, patchId);
    }
    




    if (shouldQueryFile)
    {
      verifyFileBelongstoSomePatch(oracleHomePath, qfile);
    }
    



    // Staged metadata is printed before installed metadata when both are selected.
    if (shouldPrintStagedPatch)
    {
      loadAndPrintStagedPatchMetadata(oracleHomePath, patchLoc, required);
    }
    


    if (shouldPrintInstalledPatch)
    {
      loadAndPrintInstalledPatchMetadata(oracleHomePath, patchId, bugs, required);
    }
    


    // The staged check runs last, after any printing, because it can throw on the first failed
    // batch of results.
    if (verifyStagedPatch)
    {
      verifyStagedPatch(oracleHomePath, patchLoc);
    }
  }
  


  /**
   * Verifies that the patch or patches staged at patchLoc are registered in the home's inventory
   * and that their files are present. It branches on OPatchEnv.getPatchFormat(). Format 3 is a
   * combo bundle whose entries are checked by calling this method again per entry and home.
   * Formats 1 and 2 treat each subdirectory as a patch. Any other value loads a single patch.
   * Results are collected for all patches before anything is thrown. The finally block releases
   * the home lock on every exit, including each recursive call.
   */
  private void verifyStagedPatch(String oracleHomePath, String patchLoc)
    throws RuntimeException, NotFoundException, VerifyFailedException
  {
    StringBuffer buff = new StringBuffer("LsPatchesSession::verifyStagedPatch() call");
    OLogger.debug(buff);
    

    boolean patchFound = false;
    boolean patchOK = false;
    GenericInventory genericInventory = null;
    
    try
    {
      String patchID = "";
      genericInventory = GenericInventory.createInstance(oracleHomePath, patchID, this);
      if (genericInventory == null)
      {
        buff = new StringBuffer("verifyStagedPatch() was not able to get a Session.");
        OLogger.log(OLogger.SEVERE, buff.toString());
        throw new RuntimeException(buff.toString());
      }
      // The inventory must be loaded before getInstalledPatches and haveComponents are used
      // further down.
      genericInventory.load();
      

      ArrayList stagedPatches = new ArrayList();
      

      int patchFormat = OPatchEnv.getPatchFormat();
      if (patchFormat == 3)
      {
        // Combo patch: each bundle entry is verified separately against the matching homes
        if (!OPatchEnv.isStandAloneHome())
        {
          // The combo layout is described by bundle.xml directly under patchLoc; parseXMLFile
          // reads it into a DOM document.
          String bundleFile = new StringBuffer().append(patchLoc).append(File.separator).append("bundle.xml").toString();
          Document document = PatchObjectUtil.parseXMLFile(new File(bundleFile));
          

          NodeList entityList = document.getElementsByTagName("entity");
          

          ArrayList giPatchesLocs = new ArrayList();
          ArrayList dbPatchesLocs = new ArrayList();
          
          // Each entity element names one sub-patch; entries whose metadata cannot be loaded are
          // skipped silently rather than failing the whole bundle.
          for (int j = 0; j < entityList.getLength(); j++)
          {
            Node entity = entityList.item(j);
            

            // Only the first attribute of the entity is read, and its value is taken as a path
            // relative to patchLoc. Example: patchLoc /stage/combo and attribute value sub1 give
            // /stage/combo followed by the separator and sub1.
            String bundleLoc = new StringBuffer().append(patchLoc).append(File.separator).append(entity.getAttributes().item(0).getNodeValue()).toString();
            

            PatchObject po = null;
            try
            {
              po = new PatchObject(bundleLoc);
            }
            catch (Exception e) {}
            

            if (po != null)
            {
              // Entries of type bundle_top go to the GI list, and every other type goes to the DB
              // list; each list holds {location, patch ID} pairs.
              if (po.getPatchType().equals("bundle_top"))
              {
                giPatchesLocs.add(new String[] { bundleLoc, po.getPatchID() });
              }
              else
              {
                dbPatchesLocs.add(new String[] { bundleLoc, po.getPatchID() });
              }
            }
          }
          

          // A bundle with no loadable entries fails the same way as an empty staged location.
          if ((dbPatchesLocs.size() == 0) && (giPatchesLocs.size() == 0))
          {



            throw new NotFoundException(OLogger.getString("OUI-67736", new Object[] { patchLoc }));
          }
          

          // The global format is set to -1 so that each recursive call below falls through to the
          // single-patch branch instead of re-entering the combo branch. The value stays changed
          // for anything that reads OPatchEnv afterward.
          OPatchEnv.setPatchFormat(-1);
          
          OracleHomeInventory oracleHomeInv = (OracleHomeInventory)genericInventory;
          
          ArrayList notFound = new ArrayList();
          
          ArrayList verifyFailed = new ArrayList();
          
          // In a CRS home, GI entries are checked against this home and each DB entry against
          // every DB home reported by getDBHomes. Example: two DB entries and three DB homes make
          // six recursive checks.
          if (oracleHomeInv.isCRSHome())
          {
            String[] dbHomes = OPatchSessionHelper.getDBHomes(oracleHomePath);
            

            for (int i = 0; i < giPatchesLocs.size(); i++)
            {

              String[] locToId = (String[])giPatchesLocs.get(i);
              // Each failure is recorded as {location, patch ID, home} so that the report can name
              // all three.
              String[] pairs = { locToId[0], locToId[1], oracleHomePath };
              
              try
              {
                verifyStagedPatch(oracleHomePath, locToId[0]);
              }
              catch (NotFoundException e)
              {
                notFound.add(pairs);
              }
              catch (VerifyFailedException e)
              {
                verifyFailed.add(pairs);
              }
            }
            
            for (int i = 0; i < dbPatchesLocs.size(); i++)
            {
              for (int j = 0; j < dbHomes.length; j++)
              {

                String[] locToId = (String[])dbPatchesLocs.get(i);
                String[] pairs = { locToId[0], locToId[1], dbHomes[j] };
                
                try
                {
                  verifyStagedPatch(dbHomes[j], locToId[0]);
                }
                catch (NotFoundException e)
                {
                  notFound.add(pairs);
                }
                catch (VerifyFailedException e)
                {
                  verifyFailed.add(pairs);
                }
              }
            }
            
          }
          else
          {
            // A DB home cannot verify GI entries, so a bundle with only GI entries is rejected
            // here; otherwise only the DB entries are checked against this home.
            if (dbPatchesLocs.size() == 0)
            {
              buff = new StringBuffer(new StringBuffer().append("Current oracle home is DB home ").append("while Combo Patch doesn't contain DB patches. ").append("Please set CRS home as current oracle home.").toString());
              
              throw new NotFoundException(buff.toString());
            }
            
            for (int i = 0; i < dbPatchesLocs.size(); i++)
            {

              String[] locToId = (String[])dbPatchesLocs.get(i);
              String[] pairs = { locToId[0], locToId[1], oracleHomePath };
              
              try
              {
                verifyStagedPatch(oracleHomePath, locToId[0]);
              }
              catch (NotFoundException e)
              {
                notFound.add(pairs);
              }
              catch (VerifyFailedException e)
              {
                verifyFailed.add(pairs);
              }
            }
            

          }
          

          // Missing registrations are reported before file failures. If both kinds occurred, only
          // NotFoundException is thrown and the file failures are not reported.
          if (notFound.size() > 0)
          {
            buff = new StringBuffer();
            for (int i = 0; i < notFound.size(); i++)
            {
              String[] pairs = (String[])notFound.get(i);
              buff.append(new StringBuffer().append("Patch [ ").append(pairs[1]).append(" ] staged in patch location \"").append(pairs[0]).append("\" is NOT registered in Oracle Home \"").append(pairs[2]).append("\" or can't load it's metadata.\n").toString());
            }
            

            throw new NotFoundException(buff.toString());
          }
          

          if (verifyFailed.size() > 0)
          {
            buff = new StringBuffer();
            for (int i = 0; i < verifyFailed.size(); i++)
            {
              String[] pairs = (String[])verifyFailed.get(i);
              buff.append(new StringBuffer().append("Patch [ ").append(pairs[1]).append(" ] staged in patch location \"").append(pairs[0]).append("\" have corruptted files in Oracle Home \"").append(pairs[2]).append("\".\n").toString());
            }
            

            throw new VerifyFailedException(buff.toString());
          }
          
          return;
        }
        


        // For a stand-alone home the combo check is skipped with a message, and the method returns
        // normally instead of failing.
        buff = new StringBuffer("Combo patch verification is not appliable for stand alone home.");
        OLogger.println(buff.toString());
        
        return;
      }
      // Any format other than 1, 2 or 3 loads a single patch from patchLoc. A load failure is
      // swallowed and leaves the list empty, which is caught by the emptiness check below.
      if ((patchFormat != 1) && (patchFormat != 2))
      {
        PatchObject stagedPatch = null;
        try
        {
          stagedPatch = PatchObjectUtil.loadPatch(patchLoc);
        }
        catch (Exception e) {}
        

        if (stagedPatch != null) {
          stagedPatches.add(stagedPatch);
        }
      }
      else
      {
        // For formats 1 and 2, every subdirectory of patchLoc is tried as a patch. Plain files are
        // ignored, and directories without loadable metadata are skipped.
        File baseDir = new File(patchLoc);
        File[] subPatchLocs = baseDir.listFiles();
        
        for (int i = 0; i < subPatchLocs.length; i++)
        {
          if (subPatchLocs[i].isDirectory())
          {
            String subPatchLoc = "";
            try
            {
              // The canonical path is preferred; the absolute path is the fallback when resolving
              // symbolic links or relative parts fails with an IOException.
              subPatchLoc = subPatchLocs[i].getCanonicalPath();

            }
            catch (IOException e)
            {

              subPatchLoc = subPatchLocs[i].getAbsolutePath();
            }
            
            PatchObject stagedPatch = null;
            try
            {
              stagedPatch = new PatchObject(subPatchLoc);
            }
            catch (Exception e) {}
            

            if (stagedPatch != null) {
              stagedPatches.add(stagedPatch);
            }
          }
          
        }
        


      }
      

      // No loadable patch at the location is reported as not found, using the location in the
      // message.
      if (stagedPatches.size() == 0)
      {
        throw new NotFoundException(OLogger.getString("OUI-67736", new Object[] { patchLoc }));
      }
      
      // Patch IDs are collected per failure kind so that every staged patch is checked before a
      // single combined exception is thrown.
      ArrayList notFoundList = new ArrayList();
      ArrayList fileCheckFailedList = new ArrayList();
      


      // For each staged patch there are three stages: find its ID among the installed one-offs,
      // load its installed metadata from the home, then check its files. A failure at any stage
      // records the ID and moves on to the next patch.
      for (int len = 0; len < stagedPatches.size(); len++)
      {
        PatchObject po = (PatchObject)stagedPatches.get(len);
        patchID = po.getPatchID();
        patchFound = false;
        





        // The installed list is fetched again for every staged patch. Null entries are skipped.
        OneOffEntry[] oneOffs = genericInventory.getInstalledPatches();
        

        for (int i = 0; i < oneOffs.length; i++)
        {
          OneOffEntry oneOff = oneOffs[i];
          if (oneOff != null)
          {
            String id = oneOff.getID();
            

            buff = new StringBuffer("Comparing patch ID ");
            buff.append(patchID);
            buff.append(" against ");
            buff.append(id);
            OLogger.log(OLogger.FINE, buff.toString());
            
            // The ID match ignores case, so abc123 and ABC123 count as the same patch.
            if (id.equalsIgnoreCase(patchID))
            {
              patchFound = true;
              break;
            }
          }
        }
        

        if (patchFound)
        {
          buff = new StringBuffer("Patch ID ");
          buff.append(patchID);
          buff.append(" is registered in Oracle Home inventory.");
          OLogger.log(OLogger.FINE, buff.toString());
          

          patchFound = false;
          // Registration alone is not enough: the installed metadata must also load from the home,
          // and a load failure counts as not found.
          String oneOffLoc = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID);
          
          buff = new StringBuffer("Search for patch meta-data under \"");
          buff.append(oneOffLoc);
          buff.append("\".");
          OLogger.log(OLogger.FINE, buff.toString());
          try
          {
            PatchObject installedPatch = PatchObjectUtil.loadPatch(oracleHomePath, patchID);
            
            buff = new StringBuffer("Successfully loaded the patchobject from \"");
            buff.append(oneOffLoc);
            buff.append("\", so patch is found properly, its ID is ");
            buff.append(installedPatch.getPatchID());
            OLogger.debug(buff);
            patchFound = true;
          }
          catch (Exception e)
          {
            patchFound = false;
          }
          


          if (patchFound)
          {
            buff = new StringBuffer("Inventory check OK: Patch ID ");
            buff.append(patchID);
            buff.append(new StringBuffer().append(" is registered in Oracle Home \"").append(oracleHomePath).append("\" inventory with proper meta-data.").toString());
            
            OLogger.println(buff.toString());
            

            // The components to verify are the optional ones the home actually has plus all
            // required ones.
            ArrayList compsToVerify = new ArrayList();
            OLogger.log(OLogger.FINE, "Add all required components and their actions to list to be verified. Optional components not present in Oracle Home will be filtered out.");
            


            PatchComponent[] optPCs = po.getOptionalPatchComponents();
            // haveComponents returns one element per optional component. Marker objects stand for
            // a component that is missing or present at a higher version in the home, and those
            // are excluded from verification.
            PatchComponent[] presentOptComponents = genericInventory.haveComponents(optPCs, po.getPatchInventory().isMiniPatchSet());
            

            // The marker checks come first. An element that matches neither marker is verified
            // only if it is a PatchComponent.
            for (int i = 0; i < presentOptComponents.length; i++)
            {
              Object obj = presentOptComponents[i];
              if ((obj instanceof PatchComponentMissing))
              {
                PatchComponentMissing missingPc = (PatchComponentMissing)obj;
                buff = new StringBuffer("Optional comps. not in OH, no verification: ");
                buff.append(missingPc.getName());
                buff.append(", ");
                buff.append(missingPc.getVersion());
                OLogger.debug(buff);
              }
              else if ((obj instanceof PatchComponentHigherVersionFound))
              {
                PatchComponentHigherVersionFound higherPc = (PatchComponentHigherVersionFound)obj;
                buff = new StringBuffer("Optional comps. with higer version in OH, no verification: ");
                buff.append(higherPc.getName());
                buff.append(", ");
                buff.append(higherPc.getVersion());
                OLogger.debug(buff);

              }
              else if ((obj instanceof PatchComponent))
              {
                PatchComponent pc = (PatchComponent)obj;
                buff = new StringBuffer("VerifyPatch() for ");
                buff.append(pc.getName());
                buff.append(", ");
                buff.append(pc.getVersion());
                OLogger.debug(buff);
                
                compsToVerify.add(pc);
              }
              
            }
            


            PatchComponent[] pcs = po.getRequiredPatchComponents();
            for (int i = 0; i < pcs.length; i++)
            {
              PatchComponent pc = pcs[i];
              compsToVerify.add(pc);
            }
            


            // Actions from all selected components are merged into one list per action kind, in
            // component order, for a single verifyPatchAction call.
            ArrayList copyActionToVerify = new ArrayList();
            ArrayList jarActionToVerify = new ArrayList();
            ArrayList arActionToVerify = new ArrayList();
            ArrayList pluginActionToVerify = new ArrayList();
            ArrayList makeActionToVerify = new ArrayList();
            

            for (int i = 0; i < compsToVerify.size(); i++)
            {
              PatchComponent pc = (PatchComponent)compsToVerify.get(i);
              LinkedList cList = pc.getCopyList();
              LinkedList jList = pc.getJarList();
              LinkedList aList = pc.getArchiveList();
              LinkedList mList = pc.getMakeList();
              LinkedList pList = pc.getPluginList();
              


              for (int j = 0; j < cList.size(); j++)
              {
                CopyAction ca = (CopyAction)cList.get(j);
                copyActionToVerify.add(ca);
              }
              
              for (int j = 0; j < jList.size(); j++)
              {
                JarAction ja = (JarAction)jList.get(j);
                jarActionToVerify.add(ja);
              }
              
              for (int j = 0; j < aList.size(); j++)
              {
                ArchiveAction aa = (ArchiveAction)aList.get(j);
                arActionToVerify.add(aa);
              }
              
              for (int j = 0; j < pList.size(); j++)
              {
                // Plugin actions are included only if they implement Verifiable; others have no
                // check and are left out.
                if ((pList.get(j) instanceof Verifiable))
                {
                  Verifiable va = (Verifiable)pList.get(j);
                  pluginActionToVerify.add(va);
                }
                
              }
              
              for (int j = 0; j < mList.size(); j++)
              {
                MakeAction ma = (MakeAction)mList.get(j);
                makeActionToVerify.add(ma);
              }
            }
            





            // For formats 1 and 2 the patch files are looked up under patchLoc plus the patch ID.
            // Example: patchLoc /stage and ID 123 give /stage followed by the separator and 123.
            String finalPatchLoc = patchLoc;
            if ((patchFormat == 1) || (patchFormat == 2))
            {
              finalPatchLoc = new StringBuffer().append(finalPatchLoc).append(File.separator).append(po.getPatchID()).toString();
            }
            

            // Returns false if any listed action's files in the home do not match the staged
            // patch; the details go to the log, not to the exception.
            patchOK = OPatchSessionHelper.verifyPatchAction(oracleHomePath, finalPatchLoc, copyActionToVerify, jarActionToVerify, arActionToVerify, pluginActionToVerify, makeActionToVerify, genericInventory);
            










            // A file mismatch is printed right away and also recorded, so that the combined
            // VerifyFailedException can list every failing ID.
            if (!patchOK)
            {

              buff = new StringBuffer(new StringBuffer().append("Files check failed: Some files under ORACLE_HOME \"").append(oracleHomePath).append("\" are not patched. ").toString());
              buff.append("Please see log file for details.");
              fileCheckFailedList.add(patchID);
              OLogger.println(buff.toString());
            }
            else
            {
              buff = new StringBuffer("Files check OK: Files from Patch ID ");
              buff.append(patchID);
              
              buff.append(new StringBuffer().append(" are present in Oracle Home \"").append(oracleHomePath).append("\".").toString());
              
              OLogger.println(buff.toString());
            }
            
          }
          else
          {
            buff = new StringBuffer("Inventory check failed: Patch ID ");
            buff.append(patchID);
            
            buff.append(new StringBuffer().append(" is registered in Oracle Home \"").append(oracleHomePath).append("\" inventory but OPatch can't load its meta-data.").toString());
            
            notFoundList.add(patchID);
            

            OLogger.println(buff.toString());
          }
          

        }
        else
        {

          buff = new StringBuffer("Inventory check failed: Patch ID ");
          buff.append(patchID);
          
          buff.append(new StringBuffer().append(" is NOT registered in Oracle Home \"").append(oracleHomePath).append("\" inventory.").toString());
          
          notFoundList.add(patchID);
          

          OLogger.println(buff.toString());
        }
      }
      

      // Not-found IDs take precedence: if both lists are non-empty, only NotFoundException is
      // thrown.
      if (notFoundList.size() > 0)
      {
        buff = new StringBuffer("Following patches [ ");
        
        for (int i = 0; i < notFoundList.size(); i++)
        {
          buff.append(new StringBuffer().append(notFoundList.get(i)).append(" ").toString());
        }
        
        buff.append(new StringBuffer().append("] are NOT registered in Oracle Home \"").append(oracleHomePath).append("\" inventory or can't load its meta-data").toString());
        
        throw new NotFoundException(buff.toString());
      }
      
      if (fileCheckFailedList.size() > 0)
      {
        buff = new StringBuffer("Following patches [ ");
        
        for (int i = 0; i < fileCheckFailedList.size(); i++)
        {
          buff.append(new StringBuffer().append(fileCheckFailedList.get(i)).append(" ").toString());
        }
        
        buff.append(new StringBuffer().append(" ] have corruptted files under Oracle Home \"").append(oracleHomePath).append("\".").toString());
        
        throw new VerifyFailedException(buff.toString());
      }
    }
    catch (NotFoundException e)
    {
      throw e;
    }
    catch (VerifyFailedException e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      // Any other failure is rethrown as a RuntimeException with the original message and stack
      // trace; the original is not attached as its cause.
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      throw re;
    }
    finally
    {
      // The home lock is released on every exit, whether success, failure or early return.
      Locker.release(oracleHomePath, false);
      
      buff = new StringBuffer("LsPatches::getInstance() returns");
      OLogger.debug(buff);
    }
  }
  
  /**
   * Checks that one installed patch is registered and that the parent path of each of its recorded
   * actions still exists in the home. A non-active sub-patch of a composite is redirected to its
   * active constituent. For a composite patch, each grouped sub-patch is reported as registered.
   */
  private void verifyInstalledPatch(String oracleHomePath, String patchID)
    throws RuntimeException, NotFoundException, VerifyFailedException
  {
    StringBuffer buff = new StringBuffer("LsPatchesSession::verifyInstalledPatch() call");
    OLogger.debug(buff);
    

    GenericInventory genericInventory = null;
    
    try
    {
      // Any failure while creating or loading the inventory becomes a RuntimeException carrying
      // only the message; the original stack trace is not kept.
      genericInventory = GenericInventory.createInstance(oracleHomePath, "", this);
      if (genericInventory == null)
      {
        buff = new StringBuffer("verifyInstalledPatch() was not able to get a Session.");
        OLogger.log(OLogger.SEVERE, buff.toString());
        throw new RuntimeException(buff.toString());
      }
      genericInventory.load();
    }
    catch (Throwable t)
    {
      buff = new StringBuffer(new StringBuffer().append("Throwable occured: ").append(t.getMessage()).toString());
      throw new RuntimeException(buff.toString());
    }
    

    // An empty or missing one-off list fails with the generic "no one-offs" message before any ID
    // lookup.
    OneOffEntry[] oneoffs = genericInventory.getInstalledPatches();
    if ((oneoffs == null) || (oneoffs.length == 0))
    {
      String noOneOff = OLogger.getString("OUI-67095");
      throw new NotFoundException(noOneOff);
    }
    OneOffEntry foundOneOff = null;
    

    // Group composite sub-patches by their active constituent
    HashMap compositePatches = new HashMap();
    // Every composite entry is grouped under its active constituent's ID. The TreeSet keeps each
    // group in the natural order of its OneOffEntry elements.
    for (int i = 0; i < oneoffs.length; i++)
    {
      OneOffEntry oneoff = oneoffs[i];
      if (oneoff.getIsComposite())
      {
        String active = oneoff.getActiveConstituent();
        // If the requested ID is a composite member other than the active one, the whole check is
        // rerun for the active constituent, and this call ends. Grouping done so far is discarded.
        if ((!oneoff.getID().equals(active)) && (oneoff.getID().equals(patchID)))
        {
          OLogger.println(new StringBuffer().append("Patch [ ").append(patchID).append(" ] is a ").append("non-active sub-patch of composite patch [ ").append(active).append(" ].").append("Here is the output for 'opatch lspatches -id ").append(active).append(" -verify': \n").toString());
          





          verifyInstalledPatch(oracleHomePath, active);
          return;
        }
        
        TreeSet ids = (TreeSet)compositePatches.get(active);
        if (ids == null)
        {
          ids = new TreeSet();
        }
        ids.add(oneoff);
        compositePatches.put(active, ids);
      }
    }
    // The lookup uses exact, case-sensitive equality, unlike the case-insensitive match in
    // verifyStagedPatch.
    for (int i = 0; i < oneoffs.length; i++)
    {
      OneOffEntry oneoff = oneoffs[i];
      if (oneoff.getID().equals(patchID))
      {
        foundOneOff = oneoff;
        break;
      }
    }
    
    if (foundOneOff == null)
    {
      buff = new StringBuffer(OLogger.getString("OUI-67735", new Object[] { patchID }));
      throw new NotFoundException(buff.toString());
    }
    
    // Only existence is checked here, not file contents; the first missing parent path ends the
    // scan.
    PatchAction[] actions = foundOneOff.getPatchActions();
    
    boolean hasFileNotExist = false;
    for (int i = 0; i < actions.length; i++)
    {
      File f = new File(actions[i].getParentFilePath(oracleHomePath));
      if (!f.exists())
      {
        hasFileNotExist = true;
        break;
      }
    }
    

    if (foundOneOff.getIsComposite())
    {
      buff = new StringBuffer("Note: For a composite patch, we only check the files of the active sub-patch");
      OLogger.println(buff.toString());
    }
    
    if (hasFileNotExist)
    {
      buff = new StringBuffer("Files check failed: Some patches files under ORACLE_HOME are removed.");
      throw new VerifyFailedException(buff.toString());
    }
    
    buff = new StringBuffer("Files check OK: Files from Patch ID ");
    buff.append(patchID);
    buff.append(" are present in Oracle Home.");
    OLogger.println(buff.toString());
    

    // A composite foundOneOff here always has an ID equal to its active constituent, because
    // non-active IDs were redirected above. Its group therefore exists and contains at least
    // itself.
    if (foundOneOff.getIsComposite())
    {
      TreeSet subPatches = (TreeSet)compositePatches.get(patchID);
      Iterator subPatchIterator = subPatches.iterator();
      buff = new StringBuffer("");
      while (subPatchIterator.hasNext())
      {
        buff.append("Inventory check OK: ");
        buff.append("Patch ID ");
        buff.append(((OneOffEntry)subPatchIterator.next()).getID());
        buff.append(" is registered in Oracle Home inventory. \n");
      }
    }
    else
    {
      buff = new StringBuffer("Inventory check OK: ");
      buff.append("Patch ID ");
      buff.append(patchID);
      buff.append(" is registered in Oracle Home inventory.");
    }
    OLogger.println(buff.toString());
  }
  

  /**
   * Reports which registered patch has an action whose parent file is verifyFile. The installed
   * one-offs are scanned in inventory order, and the first match wins. If the inventory cannot be
   * created, a resource message is printed and the method returns without failing.
   */
  private void verifyFileBelongstoSomePatch(String oracleHomePath, String verifyFile)
    throws RuntimeException, NotFoundException
  {
    StringBuffer buff = new StringBuffer("LsPatchesSession::verifyFileBelongstoSomePatch() call");
    OLogger.debug(buff);
    
    GenericInventory inventory = null;
    OneOffEntry[] oneoffs = null;
    try
    {
      inventory = GenericInventory.createInstance(oracleHomePath, "", this);
      

      if (inventory == null)
      {
        OLogger.printlnres("OUI-67121");
        return;
      }
      
      inventory.load();
      
      oneoffs = inventory.getInstalledPatches();
      
      // A null list fails here, while an empty list falls through and ends in the "does not
      // belong" failure below.
      if (oneoffs == null)
      {

        buff = new StringBuffer("Can't get the registered oneoff patches.");
        throw new NotFoundException(buff.toString());
      }
      

      String belongTo = "";
      String tempVersion = "";
      
      OneOffEntry oneoff = null;
      
      for (int i = 0; i < oneoffs.length; i++)
      {
        oneoff = oneoffs[i];
        

        PatchAction[] actions = oneoff.getPatchActions();
        
        boolean found = false;
        for (int j = 0; j < actions.length; j++)
        {
          PatchAction action = actions[j];
          


          // The action's parent file under the home and the queried file are compared by canonical
          // path, so different spellings of the same location match. If canonicalizing either path
          // fails, both paths fall back to absolute paths.
          File pfile = new File(action.getParentFilePath(oracleHomePath));
          File vfile = new File(verifyFile);
          String cpPath = "";
          String cvPath = "";
          try
          {
            cpPath = pfile.getCanonicalPath();
            cvPath = vfile.getCanonicalPath();
          }
          catch (IOException e)
          {
            cpPath = pfile.getAbsolutePath();
            cvPath = vfile.getAbsolutePath();
          }
          

          // Any recorded destination that no longer exists fails the whole query immediately, even
          // if a later patch would have matched.
          if (!pfile.exists())
          {
            throw new NotFoundException(new StringBuffer().append("Destination file \"").append(cpPath).append("\" does not exist.").toString());
          }
          
          if (cvPath.equals(cpPath))
          {
            found = true;
            belongTo = oneoff.getID();
            break;
          }
        }
        
        if (found) {
          break;
        }
      }
      // belongTo is set only on a match, so an empty value means no registered patch claims the
      // file.
      if ((belongTo == null) || (belongTo.equals("")))
      {
        buff = new StringBuffer(new StringBuffer().append("The specified file \"").append(verifyFile).append("\" does not belong to any registered patch").toString());
        throw new NotFoundException(buff.toString());
      }
      


      // After a match, oneoff still refers to the matching entry because both loops broke out on
      // it. That is why its composite flag and active constituent can be used here.
      if ((oneoff != null) && (oneoff.getIsComposite()))
      {
        buff = new StringBuffer(new StringBuffer().append("The specified file \"").append(verifyFile).append("\" belongs to sub-patch [ ").toString());
        
        buff.append(belongTo);
        buff.append(new StringBuffer().append(" ] of the composite patch [ ").append(oneoff.getActiveConstituent()).append(" ]").toString());
        
        OLogger.println(buff.toString());
        return;
      }
      
      buff = new StringBuffer(new StringBuffer().append("The specified file \"").append(verifyFile).append("\" belongs to patch [ ").toString());
      
      buff.append(belongTo);
      buff.append(" ]");
      OLogger.println(buff.toString());
    }
    catch (NotFoundException e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      throw re;
    }
  }
  
  /**
   * Prints installed patch metadata. With no patch ID, basic information for every one-off is
   * printed, with the bug list if showbugs is set. With an ID, full metadata is printed for that
   * patch. A composite patch expands to its constituents in composite-file order, and a non-active
   * sub-patch is redirected to its active constituent.
   */
  private void loadAndPrintInstalledPatchMetadata(String oracleHomePath, String patchId, boolean showbugs, boolean required)
    throws RuntimeException, NotFoundException
  {
    StringBuffer buff = new StringBuffer("LsPatchesSession::loadAndPrintInstalledPatch() call");
    OLogger.debug(buff);
    
    GenericInventory inventory = null;
    OneOffEntry[] oneoffs = null;
    
    try
    {
      try
      {
        // The inner try separates inventory loading, which logs an extra error message, from the
        // printing steps that follow.
        inventory = GenericInventory.createInstance(oracleHomePath, "", this);
        

        if (inventory == null)
        {
          OLogger.printlnres("OUI-67121");
          return;
        }
        
        inventory.load();
        
        oneoffs = inventory.getInstalledPatches();
        
        if (oneoffs == null)
        {

          buff = new StringBuffer("Can't get the registered oneoff patches.");
          throw new NotFoundException(buff.toString());
        }
      }
      catch (NotFoundException e)
      {
        throw e;
      }
      catch (Throwable t)
      {
        OLogger.error("OUI-67028", new Object[] { "LsPatchesSession::loadAndPrintInstalledPatch()" });
        





        RuntimeException re = new RuntimeException(t.getMessage());
        re.setStackTrace(t.getStackTrace());
        throw re;
      }
      // Holds one entry when a non-composite ID is given. For a composite, it is replaced by the
      // array of its constituents.
      OneOffEntry[] validOneOffs = new OneOffEntry[1];
      boolean pidSpecified = false;
      
      if ((patchId != null) && (!patchId.equals("")))
      {
        boolean exist = false;
        pidSpecified = true;
        

        // Builds the same active-constituent grouping as verifyInstalledPatch, but without
        // breaking on the match, so the loop sees every entry.
        HashMap compositePatches = new HashMap();
        for (int i = 0; i < oneoffs.length; i++)
        {
          OneOffEntry entry = oneoffs[i];
          if (entry.getIsComposite())
          {
            String active = entry.getActiveConstituent();
            // Redirects to the active constituent and returns. The finally block still runs for
            // this outer call after the inner call has already released the lock.
            if ((!entry.getID().equals(active)) && (entry.getID().equals(patchId)))
            {
              OLogger.println(new StringBuffer().append("Patch [ ").append(patchId).append(" ] is a ").append("non-active sub-patch of composite patch [ ").append(active).append(" ].").append("Here is the output for 'opatch lspatches -id ").append(active).append(" ': \n").toString());
              





              loadAndPrintInstalledPatchMetadata(oracleHomePath, active, showbugs, required);
              return;
            }
            
            TreeSet ids = (TreeSet)compositePatches.get(active);
            if (ids == null)
            {
              ids = new TreeSet();
            }
            ids.add(entry);
            compositePatches.put(active, ids);
          }
          if (entry.getID().equals(patchId))
          {
            validOneOffs[0] = entry;
            exist = true;
          }
        }
        
        if (!exist)
        {
          throw new NotFoundException(OLogger.getString("OUI-67735", new Object[] { patchId }));
        }
        

        // The group is found by the requested ID, so only a composite whose active constituent is
        // that ID expands. For a plain patch the group is null, and the single entry is printed.
        TreeSet constituents = (TreeSet)compositePatches.get(validOneOffs[0].getID());
        

        if ((constituents != null) && (constituents.size() > 0))
        {
          validOneOffs = new OneOffEntry[constituents.size()];
          constituents.toArray(validOneOffs);
          

          // The constituent order comes from the composite file recorded in the home for this
          // patch ID.
          String[] sortedOrder = CompositePatchObject.getConstituentList(CompositePatchObject.getCompositeFilePathFromOH(oracleHomePath, patchId));
          


          // Reorder the entries to follow the constituent order of the composite patch
          for (int x = 0; x < sortedOrder.length; x++)
          {
            // For each position x, the entry whose ID equals sortedOrder[x] is swapped into slot
            // x. Example: entries [B, A, C] and order [A, B, C]: x=0 finds A at 1 and swaps to
            // give [A, B, C], then B and C swap with themselves. A name with no matching entry
            // throws, and the outer catch turns that into a RuntimeException.
            int patchCount = 0;
            int y;
            for (y = 0; y < validOneOffs.length; y++)
            {
              String currentEntryID = validOneOffs[y].getID();
              if (currentEntryID.equals(sortedOrder[x]))
              {
                patchCount++;
                break;
              }
            }
            if (patchCount != 1) throw new Exception();
            OneOffEntry currentEntry = validOneOffs[y];
            validOneOffs[y] = validOneOffs[x];
            validOneOffs[x] = currentEntry;
          }
        }
      }
      else
      {
        validOneOffs = oneoffs;
      }
      
      // The full metadata printer is used only when an ID was given. Otherwise the whole installed
      // list goes to the basic printer with the showbugs flag.
      if (pidSpecified)
      {
        LsPatchesPrinter.printMetadataForPatches(oracleHomePath, validOneOffs, required);
      }
      else
      {
        LsPatchesPrinter.printBasicInfoForPatches(oracleHomePath, oneoffs, showbugs);
      }
      
    }
    catch (NotFoundException e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      throw re;
    }
    finally
    {
      Locker.release(oracleHomePath, false);
      
      buff = new StringBuffer("LsPatches::getInstance() returns");
      OLogger.debug(buff);
    }
  }
  
  /**
   * Reads staged patch metadata from patchLoc, turns each patch into a OneOffEntry for this home,
   * and prints it with full metadata. The layout is chosen by the global patch format. Any failure
   * while reading the staged patches becomes a single not-found error naming patchLoc. No
   * inventory is loaded and no lock is released here.
   */
  private void loadAndPrintStagedPatchMetadata(String oracleHomePath, String patchLoc, boolean required)
    throws RuntimeException, NotFoundException
  {
    ArrayList oneoffsArr = new ArrayList();
    try
    {
      // The default label is placed before case 1, but a switch picks by value. Any format other
      // than 1, 2 or 3 reads patchLoc as one patch.
      switch (OPatchEnv.getPatchFormat())
      {
      
      case 3: 
      {
        String bundleFile = new StringBuffer().append(patchLoc).append(File.separator).append("bundle.xml").toString();
        

        Document document = PatchObjectUtil.parseXMLFile(new File(bundleFile));
        

        NodeList entityList = document.getElementsByTagName("entity");
        
        for (int j = 0; j < entityList.getLength(); j++)
        {
          Node entity = entityList.item(j);
          

          // As in verifyStagedPatch, only the first attribute of each entity gives the sub-patch
          // path. Here any entry that fails to load fails the whole listing.
          String bundleLoc = new StringBuffer().append(patchLoc).append(File.separator).append(entity.getAttributes().item(0).getNodeValue()).toString();
          

          PatchObject po = new PatchObject(bundleLoc);
          oneoffsArr.add(po.toOneOffEntry(oracleHomePath));
        }
        
        break;
      }
      

      default: 
      {
        PatchObject patchObj = new PatchObject(patchLoc);
        oneoffsArr.add(patchObj.toOneOffEntry(oracleHomePath));
        
        break;
      }
      

      case 1: 
      {
        File compositeLoc = new File(patchLoc);
        // In format 1, every child of patchLoc is tried, not only directories. Children that fail
        // to load are skipped, and an empty result is turned into the not-found error.
        File[] compPatches = compositeLoc.listFiles();
        for (int i = 0; i < compPatches.length; i++)
        {
          PatchObject patchObj = null;
          String compPatchLoc = "";
          try
          {
            compPatchLoc = compPatches[i].getCanonicalPath();
          }
          catch (IOException e)
          {
            compPatchLoc = compPatches[i].getAbsolutePath();
          }
          
          try
          {
            patchObj = new PatchObject(compPatchLoc);
          }
          catch (Exception e) {}
          

          if (patchObj != null)
          {
            oneoffsArr.add(patchObj.toOneOffEntry(oracleHomePath));
          }
        }
        
        if (oneoffsArr.size() == 0)
        {
          throw new Exception();
        }
        



        // The constituent order is read from the composite XML path held in OPatchEnv, not from
        // patchLoc, and is applied with the same swap-into-position pass used for installed
        // composites.
        String[] sortedOrder = CompositePatchObject.getConstituentList(OPatchEnv.getCompositeXMLPath());
        



        // Reorder the entries to follow the constituent order of the composite patch
        for (int x = 0; x < sortedOrder.length; x++)
        {
          int patchCount = 0;
          int y;
          for (y = 0; y < oneoffsArr.size(); y++)
          {
            String currentEntryID = ((OneOffEntry)oneoffsArr.get(y)).getID();
            if (currentEntryID.equals(sortedOrder[x]))
            {
              patchCount++;
              break;
            }
          }
          // A listed constituent with no loaded entry aborts the listing; the outer catch reports
          // it as not found.
          if (patchCount != 1) throw new Exception();
          OneOffEntry currentEntry = (OneOffEntry)oneoffsArr.get(y);
          oneoffsArr.set(y, oneoffsArr.get(x));
          oneoffsArr.set(x, currentEntry);
        }
        
        break;
      }
      

      case 2: 
      {
        // Format 2 uses only subdirectories, in the order listFiles returns them, with no
        // reordering.
        File[] subPatchFiles = new File(patchLoc).listFiles();
        for (int i = 0; i < subPatchFiles.length; i++)
        {
          if (subPatchFiles[i].isDirectory())
          {
            String subPatchLoc = "";
            try
            {
              subPatchLoc = subPatchFiles[i].getCanonicalPath();
            }
            catch (IOException e)
            {
              subPatchLoc = subPatchFiles[i].getAbsolutePath();
            }
            
            PatchObject po = null;
            try
            {
              po = new PatchObject(subPatchLoc);
            }
            catch (Exception e) {}
            
            if (po != null)
            {
              oneoffsArr.add(po.toOneOffEntry(oracleHomePath));
            }
          }
        }
        
        if (oneoffsArr.size() == 0)
        {
          throw new Exception();
        }
        
        break;
      }
      }
      
    }
    catch (Exception e)
    {
      // Every failure while reading, including parse errors and missing constituents, is reported
      // as the same not-found message, and the cause is dropped.
      throw new NotFoundException(OLogger.getString("OUI-67736", new Object[] { patchLoc }));
    }
    
    try
    {
      OneOffEntry[] oneOffs = new OneOffEntry[oneoffsArr.size()];
      oneoffsArr.toArray(oneOffs);
      
      for (int i = 0; i < oneOffs.length; i++)
      {
        // The applied date produced by toOneOffEntry is cleared, so that no applied date is
        // printed for patches that are only staged.
        oneOffs[i].setAppliedDate(null);
      }
      
      LsPatchesPrinter.printMetadataForPatches(oracleHomePath, oneOffs, required);
    }
    catch (NotFoundException e)
    {
      throw e;
    }
    catch (Throwable t)
    {
      RuntimeException re = new RuntimeException(t.getMessage());
      re.setStackTrace(t.getStackTrace());
      throw re;
    }
  }
  
  /**
   * Tells the caller that displayHelp has text to show for this command.
   */
  public boolean helpPresent()
  {
    return true;
  }
  
  /**
   * Prints the help text, which is read line by line from a resource found relative to this
   * class's package. Each line is followed by a newline, and the output starts with an extra blank
   * line.
   */
  public void displayHelp()
  {
    StringBuffer helpM = new StringBuffer("\n");
    String helpFile = "lspatches_help.txt";
    

    // A missing resource gives a null stream, and the InputStreamReader constructor then throws.
    // That lands in the catch below, like a read error.
    try (InputStream is = getClass().getResourceAsStream(helpFile);
         BufferedReader br = new BufferedReader(new InputStreamReader(is)))
    {
      
      String thisLine;
      
      while ((thisLine = br.readLine()) != null)
      {
        helpM.append(thisLine);
        helpM.append("\n");
      }
      OLogger.println(helpM.toString());

    }
    catch (Exception e)
    {
      // On any failure, a message naming the help file is printed instead of the help text, and
      // nothing is thrown.
      String msg = OLogger.getString("OUI-67108", new Object[] { helpFile });
      OLogger.println(msg);
    }
  }
}
