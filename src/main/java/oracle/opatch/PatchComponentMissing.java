/*
 * A marker subtype: callers tell missing components apart only by class.
 */
package oracle.opatch;

/**
 * A component of a patch that the home does not have.
 */
public class PatchComponentMissing
  extends PatchComponent
{

  public PatchComponentMissing(String name, String version, boolean required)
  {
    super(name, version, required);
  }
}
