/*
 * Keeps changing sessions apart with a marker file under .patch_storage of the home. createNewFile
 * creates the file only when it does not exist, so just one session wins; createdLocks records
 * which locks this process made, so release leaves other sessions' locks alone.
 */
package oracle.opatch;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

/**
 * The lock file that keeps two sessions from changing one home at the same time.
 */
public class Locker
{

  /**
   * Absolute paths of lock files created by this process.
   */
  private static HashSet createdLocks = new HashSet();

  private static File lockFile(String oracleHomePath)
  {
    return new File(oracleHomePath, ".patch_storage" + File.separator + "patch_locked");
  }

  /**
   * Creates the lock file of the home; fails when another session holds it.
   */
  static void lock(String oracleHomePath)
    throws IOException
  {
    File lock = lockFile(oracleHomePath);
    // Creates .patch_storage when the home has none; if the folder still cannot be made,
    // createNewFile throws.
    lock.getParentFile().mkdirs();
    if (!lock.createNewFile())
    {
      throw new IOException("The home \"" + oracleHomePath + "\" is locked by another session.");
    }
    createdLocks.add(lock.getAbsolutePath());
  }

  /**
   * Removes the lock file of the home when this run created it, or when force is set.
   */
  public static void release(String oracleHomePath, boolean force)
  {
    File lock = lockFile(oracleHomePath);
    if (createdLocks.remove(lock.getAbsolutePath()) || force)
    {
      lock.delete();
    }
  }
}
