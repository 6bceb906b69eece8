// Plays the host's part for CSSAPIAdapterApplet, as a browser's Java plug-in would: hands the applet its
// PARAM tags url and sessionId, calls init(), then forwards the course page's calls. It reads one call a
// line from standard input, the method name and its string arguments separated by tabs, and prints each
// call and the String the applet returned.
// Start, after the build and with the LMS stand-in running:
//   java -Djava.awt.headless=false -cp target/classes examples/AppletHost.java <url> <sessionId> < calls
import com.garbeno.lsapi.CSSAPIAdapterApplet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;

public class AppletHost implements AppletStub
{
    private String m_url;
    private String m_sessionId;

    public AppletHost(String pUrl, String pSessionId)
    {
        m_url = pUrl;
        m_sessionId = pSessionId;
    }

    public String getParameter(String pName)
    {
        if(pName.equals("url"))
            return m_url;
        if(pName.equals("sessionId"))
            return m_sessionId;
        return null;
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return null;
    }

    public URL getCodeBase()
    {
        return null;
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int pWidth, int pHeight)
    {
    }

    public static void main(String[] pArgs)
        throws Exception
    {
        CSSAPIAdapterApplet applet = new CSSAPIAdapterApplet();
        applet.setStub(new AppletHost(pArgs[0], pArgs[1]));
        applet.init();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while((line = in.readLine()) != null)
        {
            if(line.trim().length() == 0)
                continue;
            String[] parts = line.split("\t", -1);
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            Class[] types = new Class[args.length];
            Arrays.fill(types, String.class);

            String quoted = args.length == 0 ? "" : "\"" + String.join("\", \"", args) + "\"";
            System.out.println(">>> " + parts[0] + "(" + quoted + ")");
            try
            {
                Method method = CSSAPIAdapterApplet.class.getMethod(parts[0], types);
                System.out.println("<<< \"" + method.invoke(applet, (Object[])args) + "\"");
            }
            catch(NoSuchMethodException e)
            {
                System.out.println("<<< no public method " + parts[0] + " with " + args.length + " String arguments");
            }
        }
    }
}
