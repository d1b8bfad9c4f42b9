/*
 * Verifies a copied file by comparing the whole home file with the staged file at the same
 * relative path; a missing or unreadable home file fails the check.
 */
package oracle.opatch;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Copies a file of the patch into the home.
 */
public class CopyAction
  extends PatchAction
{

  public CopyAction(String path)
  {
    super(path);
  }

  /**
   * True when the home file equals the staged one.
   */
  public boolean verify(String oracleHomePath, String patchLoc)
  {
    try
    {
      return equalsStaged(Files.readAllBytes(Paths.get(getParentFilePath(oracleHomePath))),
                          patchLoc, path);
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
