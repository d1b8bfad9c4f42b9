/*
 * Verifies a make action only by the presence of its makefile in the home; patchLoc plays no part.
 */
package oracle.opatch;

import java.io.File;

/**
 * Runs a make target of a makefile of the home to relink after the patch.
 */
public class MakeAction
  extends PatchAction
{

  public MakeAction(String path)
  {
    super(path);
  }

  /**
   * True when the makefile exists in the home.
   */
  public boolean verify(String oracleHomePath, String patchLoc)
  {
    return new File(getParentFilePath(oracleHomePath)).exists();
  }
}
