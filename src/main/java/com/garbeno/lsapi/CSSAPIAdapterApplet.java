package com.garbeno.lsapi;

import java.applet.Applet;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet that serves the LMS run-time calls (LMSInitialize, LMSGetValue, LMSSetValue, LMSCommit,
 * LMSFinish and the error queries) from a local copy of the data model, talking to the server only
 * on initialize, commit and finish. Every call returns a String, "true"/"false" for status, and
 * leaves an error code for LMSGetLastError.
 */
public class CSSAPIAdapterApplet extends Applet
{
   //global variables
   private static boolean debug = CSSDebug.ON;
   private CSSLMSTransport m_transport;
   private String m_url;			//LMS server URL
   private String m_sessionId;
   /**
    * Maps an error code to its text, filled from the server's error definitions during
    * LMSInitialize.
    */
   private Hashtable m_errDef;
   private CSSCMINode m_data;
   /**
    * Holds one entry per array rather than one per index, since numeric path segments are stored
    * as "n" here.
    */
   private CSSCMIMetaDataNode m_metadata;

   private int m_currentState;
   private String m_currentErrorCode;
   private String m_currentDiagnostic;

   //Constants
   //reservered element names
   private static final String CMI = new String("cmi");
   private static final String CHILDREN = new String("_children");
   private static final String COUNT = new String("_count");
   private static final String VERSION = new String("_version");
   private static final String ACCESS = new String("_access");
   private static final String SPEC_CHILDREN = new String("_spec_children");
   private static final String DATATYPE = new String("_datatype");
   /**
    * Marks server lines that describe an array template, e.g. "cmi.objectives.n.id"; these go only
    * to the metadata tree.
    */
   private static final String N_ELEMENT = new String(".n.");

   //Datatype names
   private static final String CSSCMIAlt = new String("alt");
   private static final String CSSCMIBlank = new String("blank");
   private static final String CSSCMIBoolean = new String("boolean");
   private static final String CSSCMIDate = new String("date");
   private static final String CSSCMIDec = new String("dec");
   private static final String CSSCMIDecrange = new String("decrange");
   private static final String CSSCMIFeedback = new String("feedback");
   private static final String CSSCMIId = new String("id");
   private static final String CSSCMIInt = new String("int");
   private static final String CSSCMISintrange = new String("sintrange");
   private static final String CSSCMIStr = new String("str");
   private static final String CSSCMITime = new String("time");
   private static final String CSSCMITimespan = new String("timespan");
   private static final String CSSCMIVoc = new String("voc");

   //client API command
   private static final String INIT = new String("LMSInitialize");
   private static final String GETVAL = new String("LMSGetValue");
   private static final String SETVAL = new String("LMSSetValue");
   private static final String COMMIT = new String("LMSCommit");
   private static final String FINISH = new String("LMSFinish");
   private static final String GET = new String("get");
   private static final String SET = new String("set");


   private static final String STR_BOOLEAN_FALSE = new String("false");
   private static final String STR_BOOLEAN_TRUE = new String("true");
   /**
    * State moves NOTINIT -> INITED -> FINISHED or FINISHEDFAILED. Nothing but init() returns to
    * NOTINIT, so after a finish, failed or not, every later call fails.
    */
   private static final int NOTINIT = 0;
   private static final int INITED = 1;
   private static final int FINISHED = 2;
   private static final int FINISHEDFAILED = 3;

   /**
    * Applet lifecycle entry. url and sessionId come from the PARAM tags and are null if absent.
    */
   public void init()
   {
      if(debug) System.out.println("------In API::init------");

      m_currentErrorCode = "0";
      m_currentDiagnostic = "";
      m_currentState = NOTINIT;

      //get setting url and sessionId from the applet PARAM tag
      m_url = getParameter("url");
      m_sessionId = getParameter("sessionId");

      m_transport = new CSSLMSTransport(m_url);
      m_errDef = new Hashtable();

      //create the data model root node with the reserved "cmi" element
      m_data = new CSSCMINode(CMI);
      m_metadata = new CSSCMIMetaDataNode(CMI);

      if(debug)
      {
         System.out.println("url: "+m_url+ " sessionId: "+m_sessionId);
         System.out.println("------Done Processing init------");
      }
   }


   /**
    * Succeeds only once, from NOTINIT. On any failure the state stays NOTINIT, so the call may be
    * retried.
    */
   public String LMSInitialize(String initParam)
   {
      if(debug) System.out.println("------In API::LMSInitialize------");

	   String rv = STR_BOOLEAN_FALSE;
      //reset error state
      clearCurrentError();

      //check current state, if client API is not initialized
      if(m_currentState != NOTINIT)
      {
         m_currentErrorCode = "101";
         return rv;
      }

      //validate the param, it must be null or ""
      if(! validateParam(initParam, INIT))
         return rv;

      //send the LMSInitialize command to server then wait for the response
      try
      {
         m_transport.sendLMSRequest(formulatePost(INIT, null));
      }
      catch(Exception e)
      {
         m_currentErrorCode = "101";
         m_currentDiagnostic = e.toString();
         System.out.println("catch execption while senting request to server: "+m_currentDiagnostic);
         return rv;
      }

      //parse the response which contains a LMS API ERROR
      parseLMSError(m_transport.getLmsErr());

      //return false if error occured
      if(! m_currentErrorCode.equals("0"))
         return rv;

      //server return no error, then parse the LMS data
      parseLMSData(m_transport.getLmsData());
      parseErrDef(m_transport.getErrDef());

      if(! m_currentErrorCode.equals("0"))
         return rv;

      m_currentState = INITED;
      rv = STR_BOOLEAN_TRUE;
      if(debug) System.out.println("------Done Processing LMSInitialize------");
      return rv;
   }


   /**
    * Commits first. If the commit or the finish request fails, the state becomes FINISHEDFAILED,
    * not FINISHED, and the commit's error code is kept.
    */
   public String LMSFinish(String finishParam)
   {
      if(debug) System.out.println("------In API::LMSFinish------");
      String rv = STR_BOOLEAN_FALSE;

      //reset error state
      clearCurrentError();

      //check current state, if client API is not initialized return
      if(! checkInited()) return rv;

      //validate the param, it must be null or ""
      if(! validateParam(finishParam, FINISH))
         return rv;

      //call LMSCommit at first
      if(LMSCommit("").equals(STR_BOOLEAN_FALSE))
      {
         //remain original error information
         m_currentState = FINISHEDFAILED;
         return rv;
      }

      //Send LMSFinish command to Server
      try
      {
         m_transport.sendLMSRequest(formulatePost(FINISH, null));
      }
      catch(Exception e)
      {
         m_currentErrorCode = "101";
         m_currentDiagnostic = e.getMessage();
         m_currentState = FINISHEDFAILED;
         return rv;
      }

      //if error raised then return rv otherwise reset m_currentState
      parseLMSError(m_transport.getLmsErr());
      if(! m_currentErrorCode.equals("0"))
      {
         m_currentState = FINISHEDFAILED;
         return rv;
      }

      m_currentState = FINISHED;
      rv = STR_BOOLEAN_TRUE;
      if(debug) System.out.println("------Done Processing LMSFinish------");
      return rv;
   }


   /**
    * Returns "" on every failure as well as for an empty value, so callers must check
    * LMSGetLastError to tell them apart.
    */
   public String LMSGetValue(String element)
   {
      if(debug)
      {
        System.out.println("------In API::LMSGetValue------");
        System.out.println("client request: "+element);
      }

      //reset error state
      String rv = new String("");
      clearCurrentError();

      //check current state, if client API is not initialized return
      if(! checkInited()) return rv;

      //validate the param. This param is an element
      if(! validateParam(element, GETVAL))
         return rv;

      rv = apiGetValue(element);
      if(debug) System.out.println("------Done Processing LMSGetValue------");
      return rv;
   }


   public String LMSSetValue(String element, String value)
   {
      if(debug)
      {
        System.out.println("------In API::LMSSetValue------");
        System.out.println("Client request: "+element+"="+value);
      }

      String rv = STR_BOOLEAN_FALSE;

      //reset error state
      clearCurrentError();

      //check current state, if client API is not initialized return
      if(! checkInited()) return rv;

      //validate the param. This param is an element
      if(! validateParam(element, SETVAL))
         return rv;

      //check value. If value is null, then convert to empty string
      if(value == null)
         value = "";

      apiSetValue(element, value);

      //return false if an error was raised
      if(! m_currentErrorCode.equals("0"))
         return rv;

      if(debug) System.out.println("------Done Processing LMSSetValue------");
      return STR_BOOLEAN_TRUE;
   }


   /**
    * Sends every writable leaf of the data tree, not only those changed since the last commit.
    */
   public String LMSCommit(String commitParam)
   {
      if(debug) System.out.println("------Processing API::LMSCommit------");

      //reset error state
      String rv = STR_BOOLEAN_FALSE;
      clearCurrentError();

      //check current state, if client API is not initialized return
      if(! checkInited()) return rv;

      //validate the param, it must be null or ""
      if(! validateParam(commitParam, COMMIT))
         return rv;

      //build up the data string
      String data = traverseDataTree(m_data, m_metadata);

      //Send LMSCommit command to Server
      try
      {
         m_transport.sendLMSRequest(formulatePost(COMMIT, data));
      }
      catch(Exception e)
      {
         m_currentErrorCode = "101";
         m_currentDiagnostic = e.getMessage();
         return rv;
      }

      //if error occurs then return rv
      parseLMSError(m_transport.getLmsErr());
      if(! m_currentErrorCode.equals("0"))
         return rv;

      rv = STR_BOOLEAN_TRUE;
      if(debug) System.out.println("------Done Processing LMSCommit------");
      return rv;
   }



   public String LMSGetLastError()
   {
      if(debug) System.out.println("------In API::LMSGetLastError------");
      // After a successful finish the code is "", not "0".
      if (m_currentState == FINISHED)
        return "";

      return m_currentErrorCode;
   }


   public String LMSGetErrorString(String errorCode)
   {
      if(debug) System.out.println("------In API::LMSGetErrorString------");

      if (m_currentState == FINISHED)
        return "";

      // String.valueOf keeps a null code from reaching Hashtable.containsKey, which would throw.
      if(m_errDef.containsKey(String.valueOf(errorCode)))
        return ((String)m_errDef.get(errorCode));

      return "";
   }


   public String LMSGetDiagnostic(String errorCode)
   {
      if(debug) System.out.println("------In API::LMSGetDiagnostic------");

      if (m_currentState == FINISHED)
        return "";

      // Only a null or empty code returns the current diagnostic; any specific code gets "".
      boolean isEmpty = String.valueOf(errorCode).equals("null") ||
                        String.valueOf(errorCode).equals("") ? true:false;
      if(isEmpty)
         return m_currentDiagnostic;
	  else
         return "";
   }



   private void clearCurrentError()
   {
      m_currentErrorCode = "0";
      m_currentDiagnostic = "";
   }

   /**
    * Through String.valueOf, a null param and the literal "null" are treated alike. A command not
    * listed here returns false without setting an error code.
    */
   private boolean validateParam(String param, String command)
   {
      String s = String.valueOf(param);
      boolean t;

      if((command.equals(INIT)) || (command.equals(FINISH)) || (command.equals(COMMIT)))
      {
         t = (s.equals("null") || (s.equals("")) ? true:false);
         if (t)
            return true;
         else
			{
            m_currentErrorCode = "201";
            return false;
			}
      }
      else if((command.equals(GETVAL)) || (command.equals(SETVAL)))
      {
         t = (s.equals("") || (s.equals("null")) ? true:false);
         if (t)
         {
           m_currentErrorCode = "201";
           return false;
         }
         // Only a prefix test; the remaining segments are checked against the metadata tree.
         if(! s.startsWith(CMI))
         {
           m_currentErrorCode = "401";
           //do not modify m_currentState
           return false;
         }
         else
           return true;
      }
      else
      {
         return false;
      }
   }


   private boolean checkInited()
   {
      if(m_currentState != INITED)
      {
         m_currentErrorCode = "301";
         return false;
      }
      else
         return true;
   }


   private String formulatePost(String method, String data)
      throws Exception
   {
      String rv = "command=" + method + "&session_id=" + m_sessionId;
      // Only a commit carries a data field, URL-encoded as the form content type asks.
      if(method.equals(COMMIT))
         rv += "&data=" + URLEncoder.encode(data, "UTF-8");

      if(debug) System.out.println("This is the post body ...\n" + rv + "\n");
      return rv;
   }


   /* parseLMSError:
    *      parses the lmsErr which defines the error code and diagnostic
    *
    *          Format:
    *
    *          {LMSErrorCode}
    *          {DO NOT USE CHAR: "=" IN DIAGNOSTIC}
    *          {LMSDiagnostic}
    *
    *
    *
    * */

   private void parseLMSError(String lmsErr)
   {
      // Expects at least three non-empty lines: code, separator, diagnostic. StringTokenizer drops
      // empty lines, so an empty diagnostic line is not counted.
      StringTokenizer tokenizer = new StringTokenizer(lmsErr, "\n");
      int num = tokenizer.countTokens();
      String [] errTokens = new String[num];

      for(int i=0; i< num; i++)
         errTokens[i] = tokenizer.nextToken();

      //read the error code
      m_currentErrorCode = errTokens[0];
      //read the error diagnostic
      m_currentDiagnostic = errTokens[2];

      if(debug)
      {
         System.out.println("Received server error code: "+ m_currentErrorCode);
         System.out.println("Received erver error Diagnostic: "+ m_currentDiagnostic);
      }
   }


   /* parseErrDef:
    *      parses the errDefs which defines all the error codes
    *
    *          Format:
    *
    *          {Element}.{LMSErrorCode}={Diagnostic}
    *
    *
    *
    * */

   private void parseErrDef(String errDefs)
   {
      String item, key, code, value;
      int end;
      if(debug) System.out.println("parsing the errors ...");
      Vector elements;

      StringTokenizer tokenizer = new StringTokenizer(errDefs,"\n");
      while(tokenizer.hasMoreElements())
	  {
         item = tokenizer.nextToken();
         // Splitting on every "=" means a diagnostic containing "=" keeps only the text before its
         // second "=". Whitespace around each part is trimmed.
         elements = splitElement(item, "=");
         key = (String)elements.elementAt(0);
         value = "";
		 if (key.endsWith(CHILDREN) || key.endsWith(DATATYPE))
		   continue;
		 // The code is the last dot segment of the key, e.g. "a.b.201=text" stores "201" ->
		 // "text".
		 end = key.lastIndexOf(".");
		 code = key.substring(end+1);
		 value = (String)elements.elementAt(1);
         m_errDef.put(code, value);
         if(debug) System.out.println("Error code: " + code + " = " + value);
      }
   }




   /* parseLMSData:
    *      parses the DataString which defines the content
    *      of the whole LMS data
    *
    *          Format:
    *
    *          {Element} = {value}
    *           :
    *          {Element} = {value}
    *
    *
    *
    * */

   private void parseLMSData(String LMSData)
   {
      String item, property, value;
	  Vector elements;
	  int end;

      if(debug) System.out.println("Build data and metadata trees ...\n");
      StringTokenizer tokenizer = new StringTokenizer(LMSData,"\n");
      while(tokenizer.hasMoreTokens())
      {
         item = tokenizer.nextToken();
         if(debug) System.out.println("----LMS data: "+item);

         // Every line must contain "=". The split is at the first one, so the value may itself
         // contain "=".
         end = item.indexOf("=");
         property = item.substring(0, end);
         value = item.substring(end+1);
         elements = splitElement(property, ".");

         //run through the element hirarchy from root to leaf, creating new node
         //if needed. Assign the value to the final leaf node
         if (!isMetaDataElement(property))
		   buildDataTree(elements, value);

		   // Runs for every line, data or metadata, so each data element also gets a metadata
		   // node.
		   buildMetadataTree(elements, value);
      }
   }



   private void buildDataTree(Vector elements, String value)
   {
	  processElement(elements, value, INIT);
   }


   private void SetElementValue(Vector elements, String value)
   {
	  processElement(elements, value, SETVAL);
   }


   private void processElement(Vector elements, String value, String command)
   {
      CSSCMINode node, child;
      String fullName, itemName;

      fullName = new String(CMI);
      node = m_data;

      // Starts at 1 because element 0 is the "cmi" root already held in m_data.
      for(int i=1; i<elements.size(); i++)
      {
         itemName = (String)elements.elementAt(i);

         //array indexes of client requests must be within the array count
         if(command.equals(SETVAL) && isArrayItem(itemName))
         {
           // Checked before the child lookup, so a set one past the last index grows _count before
           // the new node is created.
           if(! validateArray(node, itemName, command))
             return;
         }

         //if node is not in the parent's child list, create it and add to parent
         child = node.contains(itemName);
         if(child == null)
         {
            //create a new node with the element name
            child = new CSSCMINode(itemName);
            node.addChildNode(itemName, child);

            if(debug) System.out.println("Data Tree - parent node: " + node.getName() + " adding a new child node: " + itemName);
         }
         node = child;
         fullName = fullName + "." + itemName;
      }

      //set value
      node.setValue(value);
      if(debug) System.out.println("Data Tree - node: " + node.getName() + " setting the value " + value);

	  //if SetValue, update the isModified flag
	  if (command.equals(SETVAL))
	    node.setIsModified(true);

      //optional operation, set the node's full name
      if(node.getFullName().equals(""))
         node.setFullName(fullName);
   }


   /**
    * Reads the parent's _count child, which must hold an integer; an array inside an entry just
    * appended has none yet, so it is added as 0. GET accepts
    * 0..count-1; SET accepts 0..count, and count itself appends: with count 2, setting index 2
    * makes count 3.
    */
   private boolean validateArray(CSSCMINode node, String itemName, String command)
   {
     CSSCMINode arraycount;
	 int index, count;

     arraycount = node.contains(COUNT);
     if(arraycount == null)
     {
       arraycount = new CSSCMINode(COUNT);
       arraycount.setValue("0");
       node.addChildNode(COUNT, arraycount);
     }
     index = Integer.parseInt(itemName, 10);

     count = Integer.parseInt(arraycount.getValue());
	 if(debug)
	 {
	  System.out.println("validate array element for client request: " + command + "\n");
	  System.out.println("total array count=" + count + " client request array index=" + index);
	 }

	 // isArrayItem accepts negative numbers such as "-1", so the lower bound is checked here.
	 if((command.equals(GETVAL))&&(index >= count || index < 0))
     {
        m_currentErrorCode = "201";
		return false;
     }

     if((command.equals(SETVAL))&&(index > count || index < 0))
     {
        m_currentErrorCode = "201";
		return false;
     }

	 //setting the element right after the last one appends it to the array
	 if((command.equals(SETVAL))&& (index == count))
	 {
	   count = count + 1;
       arraycount.setValue(String.valueOf(count));
	   if(debug) System.out.println("Update array count for client LMSSetValue request, Now array count=" + count);
	 }

	 return true;
   }



   private void buildMetadataTree(Vector elements, String value)
   {
      CSSCMIMetaDataNode node;
      String itemName;

      node = m_metadata;

      for(int i=1; i<elements.size(); i++)
      {
         itemName = (String)elements.elementAt(i);

		 //if the element value is ACCESS then assign all nodes found in
         //the trail as the access value property of the node
         if(itemName.equals(ACCESS))
         {
            setAccess(node, value);
            continue;
         }
         else if(itemName.equals(SPEC_CHILDREN))
		 {
            addSpecChild(node, value);
            continue;
         }
         else if (itemName.equals(DATATYPE))
		 {
		   setDataType(node, value);
           continue;
	     }

		 // Every index of an array shares one metadata template named "n".
		 if(isArrayItem(itemName))
           itemName = "n";

         //if node is not in the parent's child list, create it and add to parent
         CSSCMIMetaDataNode m = node.contains(itemName);
         if(m == null)
		 {
            CSSCMIMetaDataNode newNode = new CSSCMIMetaDataNode(itemName);
	        // Reserved elements are created read-only, so LMSSetValue rejects them and commit
	        // skips them.
	        if (itemName.equals(VERSION) || itemName.equals(COUNT)||
                itemName.equals(CHILDREN))
               newNode.setWriteFlg(false);
            node.addChildNode(itemName, newNode);
            if(debug) System.out.println("Metadata Tree - parent node: " + node.getName() + " adding a new child node: " + itemName);
            m = newNode;
         }
         node = m;
      }
   }




   private String apiGetValue(String elementString)
   {
      CSSCMINode node;
      Vector elements;
      String  rv = new String(""), itemName = null;

	  //Parse the element string and validate the client request
      elements = splitElement(elementString, ".");
	  // Metadata is checked first. A path can pass that check yet have no data node, which is then
	  // reported below as 401.
	  if(! validateClientReq(elements, null, GETVAL))
         return rv;

	  //try to locate the element node in the data tree
      node = m_data;
      for(int i=1; i<elements.size(); i++)
      {
         itemName = (String)elements.elementAt(i);

	     if(isArrayItem(itemName))
         {
           if(! validateArray(node, itemName, GETVAL))
			 return rv;
         }

		 node = node.contains(itemName);
		 if(node == null)
         {
		   m_currentErrorCode = "401";
		   break;
		 }
	  }

      if(node != null)
      {
         rv = node.getValue();
         if(debug)
         {
           System.out.println("result is "+ node.getFullName() + "=" + rv);
         }
      }
      else
      {
         if(debug) System.out.println("target node is null");
      }
      return rv;
   }



   private void apiSetValue(String elementString, String value)
   {
      Vector elements;


	  //Parse the element string and validate the client request
      elements = splitElement(elementString, ".");
	  if(! validateClientReq(elements, value, SETVAL))
	    return;

	  //validation succeeded
	  SetElementValue(elements, value);
      return;
   }



   /**
    * Numeric segments map to "n", e.g. "cmi.objectives.3.id" is checked against
    * "cmi.objectives.n.id". A missing segment stops the walk with mnode null, and validateGet or
    * validateSet turns that into an error code.
    */
   private boolean validateClientReq(Vector elements, String value, String command)
   {
	  CSSCMIMetaDataNode mnode = m_metadata;
	  String itemName = new String("");

	  for(int i=1; i<elements.size(); i++)
      {
         itemName = (String)elements.elementAt(i);
		 if(isArrayItem(itemName))
            itemName = "n";

	     mnode = mnode.contains(itemName);
		 if(mnode == null)
		 {
		   break;
		 }
      }

	  if (command.equals(GETVAL)&&validateGet(mnode, elements))
        return true;
	  else if (command.equals(SETVAL)&&validateSet(mnode, elements, value))
	    return true;
	  else
	    return false;
   }


   //validation passed return true
   private boolean validateGet(CSSCMIMetaDataNode mnode, Vector elements)
   {
     String lastName = null;

     // No metadata: a trailing _count gives 203, a trailing _children gives 202, anything else
     // 201.
     if (mnode == null)
     {
       lastName = (String)elements.lastElement();
	   if(lastName.equals(COUNT))
		   m_currentErrorCode = "203";
	   else if (lastName.equals(CHILDREN))
         m_currentErrorCode = "202";
	   else
		 m_currentErrorCode = "201";
	   return false;
     }

     if(! mnode.isSupported())
	 {
       m_currentErrorCode = "401";
	 }
	 else if((!mnode.getReadFlg())&&(mnode.getWriteFlg()))
	 {
       m_currentErrorCode = "404";
	 }
	 else if(mnode.getChildCount() <= 0)
	 {
       m_currentErrorCode = "0";
	   return true;
	 }
	 else
	 {
       m_currentErrorCode = "201";
	 }

     return false;
   }

   //validation passed return ture
   private boolean validateSet(CSSCMIMetaDataNode mnode, Vector elements, String value)
   {
     String lastName;

     if (mnode == null)
	 {
       m_currentErrorCode = "201";
	   return false;
     }
     lastName = (String)elements.lastElement();

	 if(! mnode.isSupported())
	 {
         m_currentErrorCode = "401";
	 }
	 else if((lastName.equals(COUNT))||(lastName.equals(CHILDREN))||
			   (lastName.equals(VERSION)))
	 {
		 m_currentErrorCode = "402";
	 }
	 else if((mnode.getReadFlg())&&(!mnode.getWriteFlg()))
	 {
	   m_currentErrorCode = "403";
	 }
	 else if(mnode.getChildCount() <= 0)
	 {
       if(mnode.getDataType().validateDataType(value))
	   {
	     m_currentErrorCode = "0";
         return true;
	   }
       else
       {
         m_currentErrorCode = "405";
		 return false;
       }
	 }
	 else
	 {
       m_currentErrorCode = "201";
	 }

     return false;
   }

   /* traverseDataTree:
    *      traverse a subtree which root is the node passed in
    *      as parameter, using recursive call, and concatenate
    *      all the writable leaf elements of this subtree
    *
    *          Format:
    *
    *          {Element FullName} = {value}
    *
    */


   private String traverseDataTree(CSSCMINode node, CSSCMIMetaDataNode mnode)
   {
      String rv = new String("");
      CSSCMINode child;
	  CSSCMIMetaDataNode cmeta;
	  String name;
      Enumeration childrenKey = null;

      if(node.getChildCount() > 0)
      {
         childrenKey = node.childrenKey();

		 while(childrenKey.hasMoreElements())
         {
            //get the next child node, find the node in the children map
            //and call traverseDataTree recursively with the new node object
            String key = (String) childrenKey.nextElement();
            child = node.contains(key);
            //each child's metadata
            if(isArrayItem(key))
			  key = "n";

			cmeta = mnode.contains(key);
			//recursive call
            rv += traverseDataTree(child, cmeta);
         }
      }
      //leaf node: only writable elements are appended to the list
      else
      {
	     name = node.getName();
		 if ((! name.equals(VERSION)) && (! name.equals(COUNT)) && (! name.equals(CHILDREN)))
		 {
		   //check for out put as a value
           if (mnode.getWriteFlg() == true)
              rv += node.getFullName() + "=" + node.getValue() + "\n";
		   //reset the isModified flag
           if (node.getIsModified())
             node.setIsModified(false);
         }
      }
      return rv;
   }

   /**
    * "get" makes the node read-only, "set" makes it write-only; any other value leaves both flags
    * as they were.
    */
   private void setAccess(CSSCMIMetaDataNode node, String value)
   {
	  if (value.equals(GET))
		  node.setWriteFlg(false);
	  else if (value.equals(SET))
		  node.setReadFlg(false);

      if(debug) System.out.println("Metadata Tree - node: " + node.getName() + " setting the access flag: " + value);
   }


   /**
    * Value is a comma list of names. Each becomes a child marked unsupported, so reads and writes
    * of it give 401.
    */
   private void addSpecChild(CSSCMIMetaDataNode node, String value)
   {
	  CSSCMIMetaDataNode newNode;
      Vector vNames;
	  String itemName;

	  vNames = splitElement(value, ",");
      for(int i=0; i<vNames.size(); i++)
      {
         itemName  = (String) vNames.elementAt(i);
	     newNode = new CSSCMIMetaDataNode(itemName);
		 newNode.setSupported(false);
		 node.addChildNode(itemName,newNode);
		 if(debug) System.out.println("Metadata Tree - parent node: " + node.getName() + " adding a new spec child node: " + itemName);
      }
   }


   /**
    * Value has the form name(attrs) and must contain "(" and ")". str takes a max length, decrange
    * and sintrange take min,max, voc takes quoted words. alt(...) sets a CSSCMIAlt on the node
    * first; the loop then runs once per alternative, collecting those types in order.
    */
   private void setDataType(CSSCMIMetaDataNode node, String value)
   {
      CSSCMIDataType dataType;
	  String temp, dtName, dtAttrs;
      Vector vAlts, vAttrs, vAltDataTypes;
      int pos, end, i;
	  boolean isAlt;

	  vAlts = new Vector();
	  vAltDataTypes = new Vector();
      i = 0;
      isAlt = false;
	  //parse the datatype and its attributes
      do
	  {
	    if (! isAlt)
		  temp = value;
	    else
	      temp = (String)vAlts.elementAt(i);

        pos = temp.indexOf("(");
        dtName = temp.substring(0, pos);
        dtAttrs = temp.substring(pos+1, temp.lastIndexOf(")"));
        vAttrs = splitElement(dtAttrs, ",");

        dataType = null;
        //create new data type object
        if (dtName.equals(CSSCMIBlank))
	      dataType = new CSSCMIBlank(dtName);
		else if (dtName.equals(CSSCMIBoolean))
          dataType = new CSSCMIBoolean(dtName);
        else if(dtName.equals(CSSCMIDate))
	      dataType = new CSSCMIDate(dtName);
		else if(dtName.equals(CSSCMIDec))
          dataType = new CSSCMIDec(dtName);
        else if  (dtName.equals(CSSCMIFeedback))
		  dataType = new CSSCMIFeedback(dtName);
        else if (dtName.equals(CSSCMIId))
	      dataType = new CSSCMIId(dtName);
        else if (dtName.equals(CSSCMIInt))
          dataType = new CSSCMIInt(dtName);
		else if (dtName.equals(CSSCMITime))
		  dataType = new CSSCMITime(dtName);
		else if (dtName.equals(CSSCMITimespan))
	      dataType = new CSSCMITimespan(dtName);
        else if  (dtName.equals(CSSCMIStr))
	    {
          dataType =  new CSSCMIStr(dtName);
		  pos = Integer.parseInt((String)vAttrs.elementAt(0));
		  ((CSSCMIStr)dataType).setMaxLen(pos);
		}
		else if  (dtName.equals(CSSCMIDecrange))
		{
          dataType = new CSSCMIDecrange(dtName);
		  Double min = Double.valueOf((String)vAttrs.elementAt(0));
		  Double max = Double.valueOf((String)vAttrs.elementAt(1));
		  ((CSSCMIDecrange)dataType).setRange(min, max);
		}
		else if  (dtName.equals(CSSCMISintrange))
		{
          dataType = new CSSCMISintrange(dtName);
		  pos = Integer.parseInt((String)vAttrs.elementAt(0));
		  end = Integer.parseInt((String)vAttrs.elementAt(1));
		  ((CSSCMISintrange)dataType).setRange(pos, end);
		}
		else if  (dtName.equals(CSSCMIVoc))
		{
		  dataType = new CSSCMIVoc(dtName);
		  ((CSSCMIVoc)dataType).setVoc(trimQuotes(vAttrs));
		}
		else if (dtName.equals(CSSCMIAlt))
		{
		  dataType = new CSSCMIAlt(dtName);
          isAlt = true;
		  // parseAlts is needed because the plain comma split would cut "decrange(0,100)" in two.
		  vAlts = parseAlts(dtAttrs);
		}

        //add DT to the alternative list
		if ((isAlt == true)&&(! (dataType instanceof CSSCMIAlt)))
          {
            vAltDataTypes.addElement(dataType);
             i = i + 1;
             if(debug) System.out.println("Adding a new alternative data type: " +
                     dataType.getName());
          }
        else
          {
            node.setDataType(dataType);
             if(debug) System.out.println("Metadata Tree - node: " + node.getName() + " setting the data type: " + dataType.getName());
          }

	  }while((isAlt == true)&&(i < vAlts.size()));


      //if it is alt dt, add the sub dts
      if (isAlt == true)
          ((CSSCMIAlt)(node.getDataType())).setAltDataTypes(vAltDataTypes);
   }


   private boolean isMetaDataElement(String elementName)
   {
      // True for lines ending in _datatype, _spec_children or _access, or containing ".n."; such
      // lines are kept out of the data tree.
      if ((! elementName.endsWith(DATATYPE)) && (! elementName.endsWith(SPEC_CHILDREN))&&
          (! elementName.endsWith(ACCESS)) && (elementName.indexOf(N_ELEMENT) == -1))
      {
        return false;
      }
      return true;
   }


   /**
    * Any decimal int counts, including negatives like "-1".
    */
   private boolean isArrayItem(String itemName)
   {
     try
	 {
       Integer.parseInt(itemName, 10);
       return true;
	 }
	 catch(NumberFormatException e)
	 {
       return false;
	 }
   }


   /**
    * StringTokenizer skips empty tokens, so "cmi..x" yields [cmi, x]. Each token is trimmed.
    */
   private Vector splitElement(String element, String delimiter)
   {
      Vector vElements = new Vector();
      String itemName;
      StringTokenizer tokenizer = new StringTokenizer(element, delimiter);
      while(tokenizer.hasMoreTokens())
	  {
         itemName = tokenizer.nextToken();
		 itemName = itemName.trim();
         vElements.addElement(itemName);
      }
      return vElements;
   }


   /**
    * A token not ending in ")" is held and joined, with its comma, to the next: "decrange(0" +
    * "100)" gives "decrange(0,100)", while "int()" is added as is.
    */
   private Vector parseAlts(String dtAttrs)
   {
     Vector vAlts = new Vector();
	 String newItem = new String("");

	 if(debug) System.out.println("Parsing the alternative data types ...\n");
     StringTokenizer altDataTypes = new StringTokenizer(dtAttrs,",");

     //tokens that do not end with ")" belong to a data type with several attributes
     while(altDataTypes.hasMoreElements())
     {
	   String item = altDataTypes.nextToken();
       if(item.endsWith(")"))
       {
         if(newItem.equals(""))
         {
           vAlts.addElement(item);
           if(debug)
             System.out.println("Adding a new data type: " + item);
         }
         else
         {
           vAlts.addElement(newItem + item);
           if(debug)
             System.out.println("Adding a new data type: " + newItem + item);
           newItem = "";
         }
       }
       else
       {
         newItem = newItem + item +",";
       }
     }
     return vAlts;
   }


   //remove "\"" for the vocabulary datatype
   private Vector trimQuotes(Vector old)
   {
	  Vector newV;
      Enumeration values = null;
      String value;

      newV = new Vector();
	  values = old.elements();
      while(values.hasMoreElements())
      {
         value = (String) values.nextElement();
		 value = value.substring(1, value.length()-1);
         newV.addElement(value);
      }

      if(debug) System.out.println("Vocabulary list: " + newV);
      return newV;
   }

}
