/*
 * A state subclass whose constructor passes fixed values to OPatchState.
 */
package oracle.opatch;

class ChangeState
  extends OPatchState
{

  public ChangeState()
  {
    super(1, 0, 255, "", OLogger.INFO, true);
  }
}
