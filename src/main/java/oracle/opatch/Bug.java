/*
 * Holds one bug's ID and description as OneOffEntry reads them from a bug element.
 */
package oracle.opatch;

/**
 * A bug that a patch fixes.
 */
public class Bug
{

  private String id;
  private String desc;

  public Bug(String id, String desc)
  {
    this.id = id;
    this.desc = desc;
  }

  public String getBugID()
  {
    return id;
  }

  public String getDesc()
  {
    return desc;
  }
}
