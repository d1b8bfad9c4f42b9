/*
 * Entry point of the lspatches command: parses arguments into a list of option names and a map of
 * option values, checks them with CmdLineOptionsManager, finds the home, copies the settings into
 * the static OPatchEnv fields, then runs the session with the home's log open. All OPatchEnv
 * values are set before session.process runs. Every failure becomes an exception that run turns
 * into exit status 1.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The start of the lspatches command: reads the command line, sets the run's OPatchEnv values
 * and runs LsPatchesSession on the home.
 */
public class LsPatches
{

  /**
   * Options that take the next argument as their value.
   */
  private static final List VALUE_OPTIONS =
      Arrays.asList(new String[] { "-oh", "-id", "-patchloc", "-queryfile" });

  public static void main(String[] args)
  {
    // Only main ends the JVM; run just returns the status.
    System.exit(run(args));
  }

  /**
   * Runs one command; returns the exit status: 0 on success, 1 with the message on standard
   * error for a rejected command line, a missing home or a failed step.
   */
  static int run(String[] args)
  {
    try
    {
      OPatchEnv.setSessionType("lspatches");
      LsPatchesSession session = new LsPatchesSession("lspatches", true);
      CmdLineOptionsManager optionsManager = new CmdLineOptionsManager();

      ArrayList optionList = new ArrayList();
      HashMap values = new HashMap();
      for (int i = 0; i < args.length; i++)
      {
        // Only option names reach this check, because a value is skipped by the ++i below.
        if (!optionsManager.isValidOption(args[i]))
        {
          throw new IllegalArgumentException("Unknown option \"" + args[i] + "\".");
        }
        optionList.add(args[i]);
        // For -oh /h the map gets -oh to /h and i moves past /h, so the value is neither checked
        // as an option nor added to optionList.
        if (VALUE_OPTIONS.contains(args[i]))
        {
          if (i + 1 == args.length)
          {
            throw new IllegalArgumentException("Option " + args[i] + " needs a value.");
          }
          // A repeated option overwrites its earlier value; the last one wins.
          values.put(args[i], args[++i]);
        }
      }
      String[] options = (String[]) optionList.toArray(new String[optionList.size()]);
      if (optionsManager.containsMutuallyExclusiveOptions(options))
      {
        throw new IllegalArgumentException("Some of the options " + optionList +
                                           " cannot be used together.");
      }
      if (optionsManager.containsCombinationOptions(options))
      {
        throw new IllegalArgumentException("Some of the options " + optionList +
                                           " need an option that is not given.");
      }
      // -help is honoured only when the session reports help text; otherwise the run goes on as if
      // it were absent.
      if (optionList.contains("-help") && session.helpPresent())
      {
        session.displayHelp();
        return 0;
      }

      String home = (String) values.get("-oh");
      // -oh takes precedence over the ORACLE_HOME environment variable.
      if (home == null)
      {
        home = System.getenv("ORACLE_HOME");
      }
      if (home == null)
      {
        throw new IllegalArgumentException("No home given: use -oh or set ORACLE_HOME.");
      }
      if (!new File(home).isDirectory())
      {
        throw new IllegalArgumentException("The home \"" + home + "\" does not exist.");
      }

      // Options not given are stored as null, and each flag is true only when named.
      OPatchEnv.setRollbackPatchid((String) values.get("-id"));
      OPatchEnv.setPatchloc((String) values.get("-patchloc"));
      OPatchEnv.setLsp_queryfile((String) values.get("-queryfile"));
      OPatchEnv.setLsp_Required(optionList.contains("-required"));
      OPatchEnv.setLsp_Verified(optionList.contains("-verify"));
      OPatchEnv.setLsp_bugs(optionList.contains("-bugs"));
      // Reset here; OracleHomeInventory.load may later set it from home.xml.
      OPatchEnv.setStandAloneHome(false);
      setPatchFormat((String) values.get("-patchloc"));

      // The log opens only after all checks pass, so command line errors reach standard error but
      // not the log; it appends to cfgtoollogs/lspatches.log under the home.
      OLogger.open(new StringBuffer(home).append(File.separator).append("cfgtoollogs").
          append(File.separator).append("lspatches.log").toString());
      try
      {
        session.process(home);
      }
      finally
      {
        // Closes the log even when process throws; the exception still reaches the catch below and
        // gives status 1.
        OLogger.close();
      }
      return 0;
    }
    catch (Exception e)
    {
      System.err.println(e.getMessage());
      return 1;
    }
  }

  /**
   * Sets the format of the patch staged at patchLoc: 3 with bundle.xml (combo), 0 with
   * etc/config/inventory.xml (one patch), 1 with etc/config/composite.xml (composite, whose file
   * is kept), else 2 (a directory of patches).
   */
  private static void setPatchFormat(String patchLoc)
  {
    // Both values are reset first, so a run without -patchloc ends with format 0 and an empty
    // composite path.
    OPatchEnv.setPatchFormat(0);
    OPatchEnv.setCompositeXMLPath("");
    if (patchLoc == null)
    {
      return;
    }
    File composite = PatchObjectUtil.getConfigFile(patchLoc, "composite.xml");
    // The checks run in order, so a folder with both bundle.xml and inventory.xml is combo (3),
    // and inventory.xml wins over composite.xml.
    if (new File(patchLoc, "bundle.xml").exists())
    {
      OPatchEnv.setPatchFormat(3);
    }
    else if (PatchObjectUtil.getConfigFile(patchLoc, "inventory.xml").exists())
    {
      OPatchEnv.setPatchFormat(0);
    }
    else if (composite.exists())
    {
      OPatchEnv.setPatchFormat(1);
      OPatchEnv.setCompositeXMLPath(composite.getPath());
    }
    else
    {
      OPatchEnv.setPatchFormat(2);
    }
  }
}
