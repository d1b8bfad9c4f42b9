/*
 * Reads the CmdLineOptions.xml resource once, at construction, and keeps one SessionOptionsInfo
 * per session name it knows. Each session element holds up to three child lists. The first gives
 * single option names, and the second and third give name1/name2 pairs; all three lists go to
 * SessionOptionsInfo. The three query methods read the current session type from OPatchEnv on
 * every call and hand the question to that session's SessionOptionsInfo. The "help" session
 * answers true to every query, and an unmatched session name answers false.
 */
package oracle.opatch;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CmdLineOptionsManager
{

  /**
   * Each of these fields is set only when the XML has a session element with the matching name; a
   * session missing from the file leaves its field null.
   */
  private SessionOptionsInfo applyOptions;
  private SessionOptionsInfo rollbackOptions;
  private SessionOptionsInfo lsinvOptions;
  private SessionOptionsInfo queryOptions;
  private SessionOptionsInfo utilOptions;
  private SessionOptionsInfo prereqOptions;
  private SessionOptionsInfo fmwOptions;
  private SessionOptionsInfo versionOptions;
  private SessionOptionsInfo lspOptions;

  public CmdLineOptionsManager()
  {
    // Loading is eager, so a missing or malformed resource makes the constructor itself throw a
    // RuntimeException.
    loadCmdLineOptionsXML();
  }

  protected void loadCmdLineOptionsXML()
      throws RuntimeException
  {
    // The name has no leading slash, so Class.getResourceAsStream looks for the file in this
    // class's package, next to the class.
    try (InputStream is = getClass().
          getResourceAsStream("CmdLineOptions.xml"))
    {
      // getResourceAsStream returns null when the resource is absent; the Exception thrown here is
      // caught below and rethrown as a RuntimeException.
      if (is == null)
      {
        StringBuffer buff = new StringBuffer("Cannot load file \"");
        buff.append("CmdLineOptions.xml");
        buff.append("\".");
        throw new Exception(buff.toString());
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(is);
      buildTheOptionsList(doc);
    }
    catch (Exception e)
    {
      OLogger.debug(new StringBuffer(
          "CmdLineOptionsManager::loadCmdLineOptionsXML() returns exception"));
      // Every failure, whether a missing resource, a parser error or a RuntimeException from
      // buildTheOptionsList, becomes a RuntimeException with the original message and stack trace;
      // the original exception is not attached as the cause.
      RuntimeException re = new RuntimeException(e.getMessage());
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
  }

  protected void buildTheOptionsList(Document doc)
      throws Exception
  {
    Node root = doc.getDocumentElement();
    // Only whitespace text nodes ("#text") are skipped. Any other non-element child, such as a
    // comment, has null attributes under DOM and triggers the parse exception below.
    NodeList sessionList = root.getChildNodes();
    for (int i = 0; i < sessionList.getLength(); i++)
    {
      Node session = sessionList.item(i);
      String name = session.getNodeName();
      if (!name.equals("#text"))
      {
        NamedNodeMap sessionAttrs = session.getAttributes();
        if (sessionAttrs == null)
        {
          throw new RuntimeException("Unable to parse the CmdLineOptions file.");
        }
        Node sessionNameNode = sessionAttrs.getNamedItem("name");
        // Every session element needs a name attribute, because getNamedItem returns null without
        // one and getNodeValue is then called on it.
        String sessionName = sessionNameNode.getNodeValue();
        NodeList sessionOptLists = session.getChildNodes();
        // The three lists are filled by position: list 0 gets option names, and lists 1 and 2 get
        // String[2] pairs.
        ArrayList[] optionsList = new ArrayList[3];
        int optionsListIndex = 0;
        //init each sublist
        optionsList[0] = new ArrayList();
        optionsList[1] = new ArrayList();
        optionsList[2] = new ArrayList();
        for (int j = 0; j < sessionOptLists.getLength(); j++)
        {
          Node optionListNode = sessionOptLists.item(j);
          name = optionListNode.getNodeName();
          if (!name.equals("#text"))
          {
            NodeList optionList = optionListNode.getChildNodes();
            // Which list is filled depends on the order of non-text children, not on their tag
            // names. For children <x/>, <y/>, <z/>, the index goes 1, 2, 3. A fourth child list
            // matches no branch, so its options are dropped, although their attributes are still
            // checked.
            optionsListIndex++;
            for (int k = 0; k < optionList.getLength(); k++)
            {
              Node optNode = optionList.item(k);
              name = optNode.getNodeName();
              if (!name.equals("#text"))
              {
                NamedNodeMap oAttrs = optNode.getAttributes();
                if (oAttrs == null)
                {
                  throw new RuntimeException(
                      "Unable to parse the CmdLineOptions file.");
                }
                // The first list needs a "name" attribute on each option; the second and third
                // need both "name1" and "name2", or getNodeValue is called on null.
                if (optionsListIndex == 1)
                {
                  Node optNameNode = oAttrs.getNamedItem("name");
                  optionsList[optionsListIndex - 1].add(optNameNode.
                      getNodeValue());
                }
                else if (optionsListIndex == 2)
                {
                  // The second and third lists are parsed identically; only their position tells
                  // SessionOptionsInfo which pair list is which.
                  Node optName1Node = oAttrs.getNamedItem("name1");
                  Node optName2Node = oAttrs.getNamedItem("name2");
                  String[] opts = new String[2];
                  opts[0] = optName1Node.getNodeValue();
                  opts[1] = optName2Node.getNodeValue();
                  optionsList[optionsListIndex - 1].add(opts);
                }
                else if (optionsListIndex == 3)
                {
                  Node optName1Node = oAttrs.getNamedItem("name1");
                  Node optName2Node = oAttrs.getNamedItem("name2");
                  String[] opts = new String[2];
                  opts[0] = optName1Node.getNodeValue();
                  opts[1] = optName2Node.getNodeValue();
                  optionsList[optionsListIndex - 1].add(opts);
                }
              }
            }
          }
        }
        //create the SessionOptionsInfo instances.
        if (sessionName.equals("apply"))
        {
          applyOptions = new SessionOptionsInfo(optionsList);
        }
        else if (sessionName.equals("rollback"))
        {
          rollbackOptions = new SessionOptionsInfo(optionsList);
        }
        else if (sessionName.equals("lsinv") ||
                 sessionName.equals("lsinventory"))
        {
          lsinvOptions = new SessionOptionsInfo(optionsList);
        }
        else if (sessionName.equals("lspatches"))
        {
          lspOptions = new SessionOptionsInfo(optionsList);
        }
        else if (sessionName.equals("query"))
        {
          queryOptions = new SessionOptionsInfo(optionsList);
        }
        else if (sessionName.equals("util"))
        {
          utilOptions = new SessionOptionsInfo(optionsList);
        }
        else if (sessionName.equals("prereq"))
        {
          prereqOptions = new SessionOptionsInfo(optionsList);
        } else if (sessionName.equals("fmw"))
        {
          fmwOptions = new SessionOptionsInfo(optionsList);
        } else if (sessionName.equals("version"))
        {
          versionOptions = new SessionOptionsInfo(optionsList);
        }

      }
    }
  }

  /**
   * This is the only query that maps "napply" and "nrollback" to the util options; the two other
   * queries return false for those session types.
   */
  protected boolean isValidOption(String opt)
  {
    // The session type is read on each call, so the same manager answers for whatever session is
    // current at the time.
    String sessionName = OPatchEnv.getSessionType();
    if (sessionName.equals("apply"))
    {
      return applyOptions.isValidOption(opt);
    }
    if (sessionName.equals("rollback"))
    {
      return rollbackOptions.isValidOption(opt);
    }
    if (sessionName.equals("lsinv") || sessionName.equals("lsinventory"))
    {
      return lsinvOptions.isValidOption(opt);
    }
    if (sessionName.equals("lspatches"))
    {
      return lspOptions.isValidOption(opt);
    }
    if (sessionName.equals("query"))
    {
      return queryOptions.isValidOption(opt);
    }
    if (sessionName.equals("fmw"))
    {
      return fmwOptions.isValidOption(opt);
    }
    if (sessionName.equals("util") || sessionName.equals("napply") ||
        sessionName.equals("nrollback"))
    {
      return utilOptions.isValidOption(opt);
    }
    if (sessionName.equals("prereq"))
    {
      return prereqOptions.isValidOption(opt);
    }
    else if (sessionName.equals("version"))
    {
      return versionOptions.isValidOption(opt);
    }
    else if (sessionName.equals("help"))
    {
      // The help session accepts any option string.
      return true;
    }
    return false;
  }

  /**
   * Routing matches isValidOption, except that napply and nrollback fall through to false here;
   * the meaning of the answer comes from SessionOptionsInfo.
   */
  protected boolean containsMutuallyExclusiveOptions(String[] opts)
  {
    String sessionName = OPatchEnv.getSessionType();
    if (sessionName.equals("apply"))
    {
      return applyOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("rollback"))
    {
      return rollbackOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("lsinv") || sessionName.equals("lsinventory"))
    {
      return lsinvOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("lspatches"))
    {
      return lspOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("query"))
    {
      return queryOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("util"))
    {
      return utilOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("prereq"))
    {
      return prereqOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("fmw"))
    {
      return fmwOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("version"))
    {
      return versionOptions.containsMutuallyExclusiveOptions(opts);
    }
    if (sessionName.equals("help"))
    {
      return true;
    }
    return false;
  }

  /**
   * Routing is the same as in containsMutuallyExclusiveOptions, and help again returns true.
   */
  protected boolean containsCombinationOptions(String[] opts)
  {
    String sessionName = OPatchEnv.getSessionType();
    if (sessionName.equals("apply"))
    {
      return applyOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("rollback"))
    {
      return rollbackOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("lsinv") || sessionName.equals("lsinventory"))
    {
      return lsinvOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("lspatches"))
    {
      return lspOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("query"))
    {
      return queryOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("util"))
    {
      return utilOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("prereq"))
    {
      return prereqOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("fmw"))
    {
      return fmwOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("version"))
    {
      return versionOptions.containsCombinationOptions(opts);
    }
    if (sessionName.equals("help"))
    {
      return true;
    }
    return false;
  }
}
