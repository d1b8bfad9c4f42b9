/*
 * Holds one component that a patch targets: its name, its version, and whether it is required. It
 * also has five action lists that start empty and are filled through the getters, which hand out
 * the live lists rather than copies.
 */
package oracle.opatch;

import java.util.LinkedList;

/**
 * A component of the home that a patch changes, with the actions that change it.
 */
public class PatchComponent
{

  private String name;
  private String version;
  private boolean required;
  /**
   * Raw lists: nothing here restricts what they hold, so readers cast what they take out.
   */
  private LinkedList copyList = new LinkedList();
  private LinkedList jarList = new LinkedList();
  private LinkedList archiveList = new LinkedList();
  private LinkedList makeList = new LinkedList();
  private LinkedList pluginList = new LinkedList();

  public PatchComponent(String name, String version, boolean required)
  {
    this.name = name;
    this.version = version;
    this.required = required;
  }

  /**
   * The ID is the name itself, so two components with one name share an ID.
   */
  public String getID()
  {
    return name;
  }

  public String getName()
  {
    return name;
  }

  public String getVersion()
  {
    return version;
  }

  public boolean isRequired()
  {
    return required;
  }

  public LinkedList getCopyList()
  {
    return copyList;
  }

  public LinkedList getJarList()
  {
    return jarList;
  }

  public LinkedList getArchiveList()
  {
    return archiveList;
  }

  public LinkedList getMakeList()
  {
    return makeList;
  }

  public LinkedList getPluginList()
  {
    return pluginList;
  }
}
