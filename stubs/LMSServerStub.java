// Stand-in for the LMS server that CSSLMSTransport talks to; the real server can't be had here.
// It serves the data model and error texts of stubs/cmi-model.txt and keeps each session's committed
// values in memory, speaking the wire protocol as the applet reads and writes it.
// Start from the project root: java stubs/LMSServerStub.java <port>
// The applet's url PARAM is then http://127.0.0.1:<port>/lms
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class LMSServerStub
{
    private static final String MODEL = "stubs/cmi-model.txt";
    private static final String COUNT = "._count";

    private Vector m_model;             // lines of the model file, "<element>=<value>"
    private Hashtable m_sessions;       // session id -> Hashtable of element -> committed value
    private Vector m_finished;          // ids of the sessions that have finished

    public LMSServerStub(Vector pModel)
    {
        m_model = pModel;
        m_sessions = new Hashtable();
        m_finished = new Vector();
    }

    public static void main(String[] pArgs)
        throws Exception
    {
        int port = Integer.parseInt(pArgs[0]);
        Vector model = new Vector();
        for(String line : Files.readAllLines(Paths.get(MODEL)))
        {
            if(line.indexOf('=') > 0 && ! line.startsWith("#"))
                model.addElement(line);
        }

        LMSServerStub stub = new LMSServerStub(model);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/lms", stub::handle);
        server.start();
        System.out.println("LMS stand-in listening on http://127.0.0.1:" + port + "/lms");
    }

    private void handle(HttpExchange pExchange)
        throws java.io.IOException
    {
        String body = new String(readAll(pExchange.getRequestBody()));

        // a URL-encoded form: command, session_id and, for a commit, data
        Hashtable fields = new Hashtable();
        StringTokenizer tokenizer = new StringTokenizer(body, "&");
        while(tokenizer.hasMoreTokens())
        {
            String field = tokenizer.nextToken();
            int eq = field.indexOf('=');
            if(eq != -1)
                fields.put(field.substring(0, eq), URLDecoder.decode(field.substring(eq + 1), "UTF-8"));
        }

        byte[] answer = answer((String)fields.get("command"), (String)fields.get("session_id"), (String)fields.get("data")).getBytes();
        pExchange.getResponseHeaders().set("Content-Type", "text/plain");
        pExchange.sendResponseHeaders(200, answer.length);
        OutputStream out = pExchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private String answer(String pCommand, String pSessionId, String pData)
    {
        if(m_finished.contains(pSessionId))
            return status("101", "General exception", "session " + pSessionId + " has finished");

        Hashtable values = (Hashtable)m_sessions.get(pSessionId);
        if("LMSInitialize".equals(pCommand))
        {
            if(values == null)
            {
                values = new Hashtable();
                m_sessions.put(pSessionId, values);
            }
            return status("0", "No error", "session " + pSessionId + " initialized") + modelLines(values);
        }
        if(values == null)
            return status("301", "Not initialized", "session " + pSessionId + " was never initialized");

        if("LMSCommit".equals(pCommand))
        {
            StringTokenizer lines = new StringTokenizer(pData, "\n");
            while(lines.hasMoreTokens())
            {
                String line = lines.nextToken();
                int eq = line.indexOf('=');
                if(eq > 0)
                {
                    values.put(line.substring(0, eq), line.substring(eq + 1));
                    count(values, line.substring(0, eq));
                }
            }
            return status("0", "No error", "session " + pSessionId + " committed");
        }
        if("LMSFinish".equals(pCommand))
        {
            m_sessions.remove(pSessionId);
            m_finished.addElement(pSessionId);
            return status("0", "No error", "session " + pSessionId + " finished");
        }
        return status("201", "Invalid argument error", "unknown command " + pCommand);
    }

    // the status block: error code, a line the applet skips, then the diagnostic
    private String status(String pCode, String pText, String pDiagnostic)
    {
        return pCode + "\n" + pText + "\n" + pDiagnostic + "\n";
    }

    // the model's lines with the session's values in place of the defaults, then the committed items
    // and counts that the model has no line for
    private String modelLines(Hashtable pValues)
    {
        StringBuffer rv = new StringBuffer();
        Hashtable served = new Hashtable();
        for(int i = 0; i < m_model.size(); i++)
        {
            String line = (String)m_model.elementAt(i);
            String name = line.substring(0, line.indexOf('='));
            String value = line.substring(line.indexOf('=') + 1);
            if(pValues.containsKey(name))
                value = (String)pValues.get(name);
            served.put(name, value);
            rv.append(name).append('=').append(value).append('\n');
        }
        for(Enumeration names = pValues.keys(); names.hasMoreElements(); )
        {
            String name = (String)names.nextElement();
            if(! served.containsKey(name))
                rv.append(name).append('=').append(pValues.get(name)).append('\n');
        }
        return rv.toString();
    }

    // each array on the path of a committed element counts past its index: cmi.interactions.2.objectives.0.id
    // makes cmi.interactions._count at least 3 and cmi.interactions.2.objectives._count at least 1
    private void count(Hashtable pValues, String pName)
    {
        StringTokenizer segments = new StringTokenizer(pName, ".");
        String prefix = segments.nextToken();
        while(segments.hasMoreTokens())
        {
            String segment = segments.nextToken();
            try
            {
                int count = Integer.parseInt(segment) + 1;
                String old = (String)pValues.get(prefix + COUNT);
                if(old == null || Integer.parseInt(old) < count)
                    pValues.put(prefix + COUNT, String.valueOf(count));
            }
            catch(NumberFormatException e)
            {
                // not an array index
            }
            prefix = prefix + "." + segment;
        }
    }

    private static byte[] readAll(InputStream pIn)
        throws java.io.IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while((n = pIn.read(chunk)) != -1)
            buffer.write(chunk, 0, n);
        return buffer.toByteArray();
    }
}
