/*
 * Abstract view of a home's inventory, plus the factory for it. createInstance builds an
 * OracleHomeInventory without reading it, so load must run before installed patches or components
 * are asked for.
 */
package oracle.opatch;

/**
 * The inventory of a home: what it has installed.
 */
public abstract class GenericInventory
{

  /**
   * The inventory of the home, or null when the home has no inventory/home.xml. A session that
   * may change the home locks it first.
   */
  public static GenericInventory createInstance(String oracleHomePath, String patchID,
                                                OPatchSession session)
    throws Exception
  {
    if (!OracleHomeInventory.getHomeXML(oracleHomePath).exists())
    {
      return null;
    }
    // The lock is taken before the inventory is built and is not released here; it stays until
    // Locker.release removes it.
    if (!session.isReadOnly())
    {
      Locker.lock(oracleHomePath);
    }
    return new OracleHomeInventory(oracleHomePath);
  }

  public abstract void load()
    throws Exception;

  public abstract OneOffEntry[] getInstalledPatches();

  /**
   * For each of the components, what the home has of it.
   */
  public abstract PatchComponent[] haveComponents(PatchComponent[] comps, boolean miniPatchSet);
}
