/*
 * Maps the six option flags of an lspatches command line to the step they select. Every method
 * takes the same arguments in the same order, and each returns true only for its own accepted
 * combinations, so a caller can test them in turn.
 */
package oracle.opatch;

/**
 * Which step of lspatches a combination of options asks for. Each rule is true for exactly one
 * accepted form of the command line.
 */
public class Rules
{

  /**
   * -id ID -verify.
   */
  public static boolean shouldVerifyPatchExist(boolean specifiedID, boolean specifiedLoc,
                                               boolean required, boolean bugs, boolean verify,
                                               boolean queryFile)
  {
    return specifiedID && verify && !specifiedLoc && !required && !bugs && !queryFile;
  }

  /**
   * No option, -bugs, -id ID or -id ID -required.
   */
  public static boolean printInstalledPatchInfo(boolean specifiedID, boolean specifiedLoc,
                                                boolean required, boolean bugs, boolean verify,
                                                boolean queryFile)
  {
    // The conditional pairs -required only with -id, and -bugs only without it. Example:
    // (true,false,true,false,false,false) is -id -required; the first three tests pass,
    // specifiedID picks !bugs, which is true. -id -bugs, or -required alone, gives false.
    return !specifiedLoc && !verify && !queryFile &&
           (specifiedID ? !bugs : !required);
  }

  /**
   * -patchloc DIR, with or without -required.
   */
  public static boolean printStagedPatchInfo(boolean specifiedID, boolean specifiedLoc,
                                             boolean required, boolean bugs, boolean verify,
                                             boolean queryFile)
  {
    // required is not tested, so -patchloc -required passes as well.
    return specifiedLoc && !specifiedID && !bugs && !verify && !queryFile;
  }

  /**
   * -queryfile FILE.
   */
  public static boolean shouldQueryFile(boolean specifiedID, boolean specifiedLoc,
                                        boolean required, boolean bugs, boolean verify,
                                        boolean queryFile)
  {
    // -queryfile must be the only one of the six flags given.
    return queryFile && !specifiedID && !specifiedLoc && !required && !bugs && !verify;
  }

  /**
   * -patchloc DIR -verify.
   */
  public static boolean verifyStagedPatch(boolean specifiedID, boolean specifiedLoc,
                                          boolean required, boolean bugs, boolean verify,
                                          boolean queryFile)
  {
    return specifiedLoc && verify && !specifiedID && !required && !bugs && !queryFile;
  }
}
