/*
 * Holds the ID of one prerequisite WebLogic Server patch and nothing else.
 */
package oracle.opatch;

/**
 * A WebLogic Server patch that a patch needs first.
 */
public class WLSPatch
{

  private String patchID;

  public WLSPatch(String patchID)
  {
    this.patchID = patchID;
  }

  public String getPatchID()
  {
    return patchID;
  }
}
