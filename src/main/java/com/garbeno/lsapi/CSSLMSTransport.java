package com.garbeno.lsapi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

// This class handles all the http communication in between the aicc engine and
// the lms server.
//

public class CSSLMSTransport
{
    // line prefixes and status text used to decode the response from the lms.
    private static final String ERRCODE = new String("siebel.errorcode");
    /**
     * Lines starting with this prefix are LMS data; the match is case-sensitive.
     */
    private static final String CMI = new String("cmi");
    /**
     * Matched anywhere in the status line, e.g. "HTTP/1.1 200 OK".
     */
    private static final String OK = new String("200 OK");

    // headers that carry siebel error codes and error messages .
    private static final String SIEBCODE = new String("Siebel-Error-Symbol-1");
    private static final String SIEBMSG = new String("Siebel-Error-Message-1");

    // used for debugging.
    private static boolean debug = CSSDebug.ON;

    // url which the aicc engine should connect using http.
    private String m_lmsUrl;

    // response from the lms.
    private String m_lmsResponse;

    // lines in the response which are neither lms data nor error definitions.
    private String m_lmsErr;

    // lines in the response (starting with cmi) which carry the actual lms data.
    private String m_lmsData;

    // lines in the response (starting with siebel.errorcode) which carry the error codes.
    private String m_errDef;

    /**
     * The URL is only parsed when a request is sent, so a malformed URL surfaces from
     * sendLMSRequest.
     */
    public CSSLMSTransport(String pUrl)
    {
        // m_lmsResponse stays null until the first request.
        m_lmsUrl = pUrl;

        m_lmsErr = "";
        m_lmsData = "";
        m_errDef = "";
    }

    /**
     * Posts pReq to the LMS URL and sorts the reply into data, error definitions and other lines,
     * which the getters then return. Each call first discards the previous reply, so after an
     * exception the getters return empty strings.
     */
    public void sendLMSRequest(String pReq)
        throws Exception
    {
        // start by reseting the datastructures holding the response from the lms server
        cleanUp();

        // now setup the connection
        URLConnection connection = setUpConnection();

        // write the data to the stream
        write(pReq, connection);

        // read the response from the stream; a non http 200 ok response throws
        // an exception back to the caller.
        m_lmsResponse = read(connection);

        // tokenize the response received.
        parseLmsResponse();

    }

    private void cleanUp()
    {
        m_lmsResponse = "";
        m_lmsErr = "";
        m_lmsData = "";
        m_errDef = "";
    }

    private URLConnection setUpConnection()
        throws Exception
    {
        if(debug)
        {
            System.out.println("starting to setup http connection to lms server");
        }

        // now connect to the url.
        URLConnection connection = new URL(m_lmsUrl).openConnection();

        // Output must be enabled before the stream is requested, or getOutputStream fails.
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // Caching is off so that every POST reaches the server.
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        if(debug)
        {
            System.out.println("successfully opened http connection to lms server");
        }

        return connection;
    }

    /**
     * pData is sent as is, in the platform default charset. The form content type means the caller
     * must supply URL-encoded text.
     */
    private void write(String pData, URLConnection pConnection)
        throws Exception
    {
        if(debug)
        {
            System.out.println("starting the post to lms server");
        }

        OutputStream out = null;

        // write the data.
        try
        {
            out = pConnection.getOutputStream();
            out.write(pData.getBytes());
        }
        finally
        {
            // Flushed and closed in finally, so the stream is released even when the write fails.
            if(out != null)
            {
                out.flush();
                out.close();
            }
        }

        if(debug)
        {
            System.out.println("successfully send http POST request to lms server");
        }
    }

    /**
     * Throws when the status line lacks "200 OK". The exception text holds the status line and the
     * two Siebel error headers.
     */
    private String read(URLConnection pConnection)
        throws Exception
    {
        String line;
        BufferedReader reader = null;
        StringBuffer buffer = new StringBuffer();

        if(debug)
        {
            System.out.println("starting to read the response from lms server");
        }

        // open a stream to read the response back
        try
        {
            // first read the header to verify if we have the 200 ok string in there.
            String responseCode = pConnection.getHeaderField(0);
            // A missing header is appended as the text "null", e.g. "Siebel-Error-Symbol-1: null".
            String siebCode = SIEBCODE + ": " + pConnection.getHeaderField(SIEBCODE);
            String siebMsg = SIEBMSG + ": " + pConnection.getHeaderField(SIEBMSG);

            if(debug)
            {
                System.out.println("http response code = " + responseCode);
                System.out.println("http response header for siebel err code = " + siebCode);
                System.out.println("http response header for siebel err msg = " + siebMsg);
            }

            if(responseCode.indexOf(OK) == -1)
            {
                String exceptStr = responseCode;
                if(siebCode.equals("null") && siebCode == null)
                {
                    // no siebel error code to add
                }
                else
                {
                    exceptStr = exceptStr + "\n" + siebCode + "\n" + siebMsg;
                }
                throw new Exception(exceptStr);
            }

            // now we are fine get the response.
            reader = new BufferedReader(new InputStreamReader(pConnection.getInputStream()));

            // readLine drops line terminators, so every line, including the last, ends in a single
            // "\n". An empty body yields "".
            while((line = reader.readLine()) != null)
            {
                buffer.append(line).append("\n");
            }
        }
        finally
        {
            // The reader is closed even when reading fails part way.
            if (reader != null)
            {
                reader.close();
            }
        }

        if(debug)
        {
            System.out.println("successfully received http response from lms server");
        }
        return buffer.toString();
    }

    /**
     * Blank lines are dropped because the tokenizer skips adjacent separators. Prefixes are
     * case-sensitive, and an indented line counts as an error. E.g. lines "cmi_a",
     * "siebel.errorcode_b" and "c" put one line each in data, error definitions and errors.
     */
    private void parseLmsResponse()
    {
        if(debug)
        {
            System.out.println("response from lms server ... \n" + m_lmsResponse);
        }

        // sort the response lines into lms data, error definitions and errors.
        StringTokenizer st = new StringTokenizer(m_lmsResponse, "\n");
        while(st.hasMoreTokens())
        {
            String line = st.nextToken();
            if(line.startsWith(CMI))
                m_lmsData = m_lmsData + line + "\n";
            else if(line.startsWith(ERRCODE))
                m_errDef = m_errDef + line + "\n";
            else
                m_lmsErr = m_lmsErr + line + "\n";
        }
    }

    /**
     * Lines that are neither data nor error codes, each ending in "\n"; empty when there are none.
     */
    public String getLmsErr()
    {
        return m_lmsErr;
    }

    /**
     * Lines starting with "cmi", each ending in "\n".
     */
    public String getLmsData()
    {
        return m_lmsData;
    }

    /**
     * Lines starting with "siebel.errorcode", each ending in "\n".
     */
    public String getErrDef()
    {
        return m_errDef;
    }
}
