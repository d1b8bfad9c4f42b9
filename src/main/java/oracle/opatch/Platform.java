/*
 * A plain pair of platform ID and description, fixed at construction.
 */
package oracle.opatch;

/**
 * A platform that a patch supports.
 */
public class Platform
{

  private String id;
  private String desc;

  public Platform(String id, String desc)
  {
    this.id = id;
    this.desc = desc;
  }

  public String getID()
  {
    return id;
  }

  public String getDesc()
  {
    return desc;
  }
}
