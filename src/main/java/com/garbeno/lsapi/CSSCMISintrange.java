package com.garbeno.lsapi;

public class CSSCMISintrange implements CSSCMIDataType
{
    private String m_name;
    private int m_min;
    private int m_max;

    /**
     * Default bounds are -32768 and 32768, both inclusive.
     */
    public CSSCMISintrange(String pName)
    {
        m_name = pName;
        m_min = -32768;
        m_max = 32768;
    }

    public String getName()
    {
        return m_name;
    }

    public void setMin(int pValue)
    {
        m_min = pValue;
    }

    public void setMax(int pValue)
    {
        m_max = pValue;
    }

    public void setRange(int pMin, int pMax)
    {
        m_min = pMin;
        m_max = pMax;
    }

    /**
     * Parses decimal only, and a value outside the int range fails as a parse error. If min is
     * above max, every value is rejected.
     */
    public boolean validateDataType(String pValue)
    {
        try
        {
            int num= Integer.parseInt(pValue, 10);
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
