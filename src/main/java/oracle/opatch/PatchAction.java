/*
 * Base for the per-file changes of a patch: each action keeps a home-relative path, resolves it
 * against a home, and compares the home's bytes with the staged copy under files/ of the patch
 * folder. The class is abstract and leaves verify to its subclasses.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * A change that a patch makes to one file of the home, given by its path relative to the home.
 * The staged patch holds what the change puts there under files/.
 */
public abstract class PatchAction
  implements Verifiable
{

  protected String path;

  protected PatchAction(String path)
  {
    this.path = path;
  }

  /**
   * The file of the home that this action changes.
   */
  public String getParentFilePath(String oracleHomePath)
  {
    return new File(oracleHomePath, path).getPath();
  }

  /**
   * True when homeData equals the file stagedPath under files/ of the patch staged at patchLoc.
   */
  protected static boolean equalsStaged(byte[] homeData, String patchLoc, String stagedPath)
    throws IOException
  {
    // Reads the whole staged file into memory; a missing staged file throws instead of returning
    // false.
    return Arrays.equals(homeData, Files.readAllBytes(Paths.get(patchLoc, "files", stagedPath)));
  }
}
