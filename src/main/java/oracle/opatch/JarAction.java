/*
 * Verifies one jar entry of the patch: opens the home jar, finds the entry by name and compares
 * its bytes with the staged file path/entry. A missing entry fails the check, and the jar is
 * closed on every path.
 */
package oracle.opatch;

import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Puts one class or resource of the patch into a jar of the home.
 */
public class JarAction
  extends PatchAction
{

  private String entry;

  public JarAction(String path, String entry)
  {
    super(path);
    this.entry = entry;
  }

  /**
   * True when the entry of the home jar equals the staged files/path/entry.
   */
  public boolean verify(String oracleHomePath, String patchLoc)
  {
    try (JarFile jar = new JarFile(getParentFilePath(oracleHomePath)))
    {
      JarEntry jarEntry = jar.getJarEntry(entry);
      return jarEntry != null && equalsStaged(jar.getInputStream(jarEntry).readAllBytes(),
          patchLoc, new StringBuffer(path).append("/").append(entry).toString());
    }
    catch (IOException e)
    {
      return false;
    }
  }
}
