package com.garbeno.lsapi;

public class CSSCMIDec implements CSSCMIDataType
{
    private String m_name;

    public CSSCMIDec(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean validateDataType(String pValue)
    {
        try
        {
            // Parsed only to test the format. Double also accepts forms such as "1e3", "NaN" and
            // surrounding spaces, and a null pValue throws NullPointerException.
            Double number = new Double(pValue);
        }
        catch(NumberFormatException exception)
        {
            // the value is not Dec
            return false;
        }
        // the value is one of the Dec types
        return true;
    }
}
