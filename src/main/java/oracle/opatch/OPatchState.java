/*
 * The package-level constructor sets every field once and nothing reassigns them, so an instance
 * does not change after creation.
 */
package oracle.opatch;

import java.util.logging.Level;

/**
 * State of a session step: codes, a message, the level it is logged at and whether the session
 * may go on. It only keeps the values it is given.
 */
class OPatchState
{

  private int state;
  private int subState;
  private int exitCode;
  private String message;
  private Level level;
  private boolean proceed;

  OPatchState(int state, int subState, int exitCode, String message, Level level,
              boolean proceed)
  {
    this.state = state;
    this.subState = subState;
    this.exitCode = exitCode;
    this.message = message;
    this.level = level;
    this.proceed = proceed;
  }
}
