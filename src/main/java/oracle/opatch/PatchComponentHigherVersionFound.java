/*
 * Marks a component by its type alone; it adds no state or behaviour to PatchComponent.
 */
package oracle.opatch;

/**
 * A component of a patch that the home has at a higher version than the patch is for.
 */
public class PatchComponentHigherVersionFound
  extends PatchComponent
{

  public PatchComponentHigherVersionFound(String name, String version, boolean required)
  {
    super(name, version, required);
  }
}
