package com.garbeno.lsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletStub;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The applet's run-time calls, made as its host makes them, against the LMS stand-in of stubs/.
 */
public class CSSAPIAdapterAppletTest
{
    private static String m_url;

    @BeforeClass
    public static void startLMS()
        throws Exception
    {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Class.forName("LMSServerStub").getMethod("main", String[].class)
            .invoke(null, (Object)new String[] {String.valueOf(port)});
        m_url = "http://127.0.0.1:" + port + "/lms";
    }

    // the host's part: PARAM tags url and sessionId, then init()
    private static CSSAPIAdapterApplet start(final String pUrl, final String pSessionId)
    {
        CSSAPIAdapterApplet applet = new CSSAPIAdapterApplet();
        // Every stub call returns pUrl when its first argument is "url" and pSessionId otherwise,
        // which is all getParameter needs.
        applet.setStub((AppletStub)Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
            new Class[] {AppletStub.class}, (proxy, method, args) -> "url".equals(args[0]) ? pUrl : pSessionId));
        applet.init();
        return applet;
    }

    /**
     * Fails the calling test at once if the session cannot start, so later assertions check only
     * the call under test.
     */
    private static CSSAPIAdapterApplet initialized(String pSessionId)
    {
        CSSAPIAdapterApplet applet = start(m_url, pSessionId);
        assertEquals("true", applet.LMSInitialize(""));
        return applet;
    }

    /**
     * Failed gets return "" and failed sets and initializes return "false", so either is accepted
     * alongside the expected error code.
     */
    private static void assertError(CSSAPIAdapterApplet pApplet, String pCode, String pReturned)
    {
        assertEquals(pCode, pApplet.LMSGetLastError());
        assertTrue(pReturned.equals("") || pReturned.equals("false"));
    }

    @Test
    public void initializeLoadsTheSessionData()
    {
        CSSAPIAdapterApplet applet = start(m_url, "init");
        assertEquals("true", applet.LMSInitialize(""));
        assertEquals("0", applet.LMSGetLastError());
        assertEquals("session init initialized", applet.LMSGetDiagnostic(""));
    }

    @Test
    public void getValueReadsTheModel()
    {
        CSSAPIAdapterApplet applet = initialized("get");
        assertEquals("Learner, Ann", applet.LMSGetValue("cmi.core.student_name"));
        assertEquals("not attempted", applet.LMSGetValue("cmi.core.lesson_status"));
        assertEquals("raw,min,max", applet.LMSGetValue("cmi.core.score._children"));
        assertEquals("0", applet.LMSGetValue("cmi.objectives._count"));
        assertEquals("0", applet.LMSGetLastError());
    }

    @Test
    public void setValueWritesAndAppendsThroughCount()
    {
        CSSAPIAdapterApplet applet = initialized("set");
        assertEquals("true", applet.LMSSetValue("cmi.core.lesson_status", "completed"));
        assertEquals("completed", applet.LMSGetValue("cmi.core.lesson_status"));
        // An array grows only by writing at its current count: index 0 while the count is 0, then
        // index 1 while it is 1, giving 2.
        assertEquals("true", applet.LMSSetValue("cmi.objectives.0.id", "obj1"));
        assertEquals("true", applet.LMSSetValue("cmi.objectives.1.id", "obj2"));
        assertEquals("2", applet.LMSGetValue("cmi.objectives._count"));
        assertEquals("obj2", applet.LMSGetValue("cmi.objectives.1.id"));
        // an array inside an entry just appended
        assertEquals("true", applet.LMSSetValue("cmi.interactions.0.id", "q1"));
        assertEquals("true", applet.LMSSetValue("cmi.interactions.0.objectives.0.id", "obj1"));
        assertEquals("1", applet.LMSGetValue("cmi.interactions.0.objectives._count"));
    }

    @Test
    public void commitKeepsTheValuesForTheSession()
    {
        CSSAPIAdapterApplet first = initialized("commit");
        first.LMSSetValue("cmi.suspend_data", "page=3&seen=a+b 100%");
        first.LMSSetValue("cmi.objectives.0.score.raw", "75");
        assertEquals("true", first.LMSCommit(""));

        CSSAPIAdapterApplet second = initialized("commit");
        assertEquals("page=3&seen=a+b 100%", second.LMSGetValue("cmi.suspend_data"));
        assertEquals("1", second.LMSGetValue("cmi.objectives._count"));
        assertEquals("75", second.LMSGetValue("cmi.objectives.0.score.raw"));
    }

    @Test
    public void finishEndsTheSession()
    {
        CSSAPIAdapterApplet applet = initialized("finish");
        applet.LMSSetValue("cmi.core.lesson_location", "p9");
        assertEquals("true", applet.LMSFinish(""));
        // After LMSFinish, get, set and commit all fail, yet the last error reads as "" rather
        // than a code.
        assertEquals("", applet.LMSGetValue("cmi.core.lesson_location"));
        assertEquals("false", applet.LMSSetValue("cmi.core.lesson_location", "p1"));
        assertEquals("false", applet.LMSCommit(""));
        assertEquals("", applet.LMSGetLastError());

        CSSAPIAdapterApplet later = start(m_url, "finish");
        assertEquals("false", later.LMSInitialize(""));
        assertEquals("101", later.LMSGetLastError());
        assertEquals("session finish has finished", later.LMSGetDiagnostic(""));
    }

    @Test
    public void errorQueriesGiveTheServersTexts()
    {
        CSSAPIAdapterApplet applet = initialized("errors");
        applet.LMSSetValue("cmi.core.student_id", "x");
        assertEquals("403", applet.LMSGetLastError());
        assertEquals("Element is read only", applet.LMSGetErrorString("403"));
        // An unknown code gives an empty string, and a diagnostic asked for by code gives "" here.
        assertEquals("", applet.LMSGetErrorString("999"));
        assertEquals("", applet.LMSGetDiagnostic("403"));
    }

    @Test
    public void initializeErrors()
    {
        CSSAPIAdapterApplet applet = start(m_url, "init-errors");
        // LMSInitialize takes only "", and a second call on a started session fails with 101.
        assertError(applet, "201", applet.LMSInitialize("x"));
        assertEquals("true", applet.LMSInitialize(""));
        assertError(applet, "101", applet.LMSInitialize(""));

        CSSAPIAdapterApplet unserved = start(m_url.replace("/lms", "/none"), "init-errors");
        assertError(unserved, "101", unserved.LMSInitialize(""));
        assertTrue(unserved.LMSGetDiagnostic("").contains("404"));
    }

    @Test
    public void getErrors()
    {
        CSSAPIAdapterApplet applet = start(m_url, "get-errors");
        assertError(applet, "301", applet.LMSGetValue("cmi.core.student_id"));
        applet.LMSInitialize("");
        assertError(applet, "201", applet.LMSGetValue("cmi.core.nothing"));
        // A group such as cmi.core has no readable value; only its leaves do.
        assertError(applet, "201", applet.LMSGetValue("cmi.core"));
        assertError(applet, "202", applet.LMSGetValue("cmi.core.student_id._children"));
        assertError(applet, "203", applet.LMSGetValue("cmi.core._count"));
        assertError(applet, "401", applet.LMSGetValue("cmi.comments_from_lms"));
        assertError(applet, "401", applet.LMSGetValue("adl.nav.request"));
        assertError(applet, "404", applet.LMSGetValue("cmi.core.exit"));
        // Index 0 of an empty array does not exist yet for a read, though a write there would
        // append.
        assertError(applet, "201", applet.LMSGetValue("cmi.objectives.0.id"));
        assertError(applet, "201", applet.LMSGetValue(""));
    }

    @Test
    public void setErrors()
    {
        CSSAPIAdapterApplet applet = start(m_url, "set-errors");
        assertError(applet, "301", applet.LMSSetValue("cmi.core.lesson_location", "p1"));
        applet.LMSInitialize("");
        assertError(applet, "201", applet.LMSSetValue("cmi.core.nothing", "x"));
        // A group cannot be written either.
        assertError(applet, "201", applet.LMSSetValue("cmi.core.score", "x"));
        assertError(applet, "401", applet.LMSSetValue("cmi.comments_from_lms", "x"));
        assertError(applet, "402", applet.LMSSetValue("cmi.core._children", "x"));
        assertError(applet, "403", applet.LMSSetValue("cmi.core.credit", "no-credit"));
        assertError(applet, "405", applet.LMSSetValue("cmi.core.session_time", "1 hour"));
        // Writing past the count (index 1 while the count is 0) fails and leaves the count
        // unchanged.
        assertError(applet, "201", applet.LMSSetValue("cmi.objectives.1.id", "obj2"));
        assertEquals("0", applet.LMSGetValue("cmi.objectives._count"));
        // cmi.core.exit can be written even though reading it fails with 404.
        assertEquals("true", applet.LMSSetValue("cmi.core.exit", "suspend"));
    }

    @Test
    public void dataTypesAcceptAndReject()
    {
        // as parsed from the model's _datatype text
        CSSAPIAdapterApplet applet = initialized("types");
        assertEquals("true", applet.LMSSetValue("cmi.core.score.raw", ""));
        assertEquals("true", applet.LMSSetValue("cmi.core.score.raw", "99.5"));
        // 99.5 passes but 101 fails, so the check covers a range, not just the number format.
        assertEquals("false", applet.LMSSetValue("cmi.core.score.raw", "101"));
        assertEquals("true", applet.LMSSetValue("cmi.core.lesson_status", "not attempted"));
        // Vocabulary values match case-sensitively.
        assertEquals("false", applet.LMSSetValue("cmi.core.lesson_status", "Passed"));
        assertEquals("true", applet.LMSSetValue("cmi.core.exit", ""));
        assertEquals("true", applet.LMSSetValue("cmi.student_preference.audio", "-1"));
        assertEquals("false", applet.LMSSetValue("cmi.student_preference.audio", "-2"));
        // %0256d pads 0 to 256 digits, a value too long for this element.
        assertEquals("false", applet.LMSSetValue("cmi.core.lesson_location", String.format("%0256d", 0)));
        assertEquals("false", applet.LMSSetValue("cmi.objectives.0.id", "a b"));

        assertTrue(new CSSCMIBoolean("boolean").validateDataType("false"));
        assertFalse(new CSSCMIBoolean("boolean").validateDataType("yes"));
        assertTrue(new CSSCMIDec("dec").validateDataType("-1.5"));
        assertFalse(new CSSCMIDec("dec").validateDataType("1,5"));
        // The validators also work on their own, each built from just a name.
        assertTrue(new CSSCMIInt("int").validateDataType("65536"));
        assertFalse(new CSSCMIInt("int").validateDataType("-1"));
        assertTrue(new CSSCMITime("time").validateDataType("23:59:59.99"));
        assertFalse(new CSSCMITime("time").validateDataType("24:00:00"));
        // Here 75 minutes is accepted, while a single hour digit is not.
        assertTrue(new CSSCMITimespan("timespan").validateDataType("0100:75:30.25"));
        assertFalse(new CSSCMITimespan("timespan").validateDataType("1:00:00"));
    }
}
