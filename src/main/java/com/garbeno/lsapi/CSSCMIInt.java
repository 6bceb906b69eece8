package com.garbeno.lsapi;

public class CSSCMIInt implements CSSCMIDataType
{
    private String m_name;
    private int m_min;
    private int m_max;

    /**
     * Bounds are fixed at 0 and 65536, both inclusive, because this class has no setters.
     */
    public CSSCMIInt(String pName)
    {
        m_name = pName;

        m_min = 0;
        m_max = 65536;
    }

    public String getName()
    {
        return m_name;
    }


    public boolean validateDataType(String pValue)
    {
        try
        {
            // Parses decimal only. A value outside the int range fails as a parse error, and a
            // null gives NumberFormatException.
            int num = Integer.parseInt(pValue, 10);
            if(num < m_min || num > m_max)
                return false;
        }
        catch(NumberFormatException exception)
        {
            // the value is not a Int
            return false;
        }

        // the value is one of the Int types and is in the right interval
        return true;

    }
}
