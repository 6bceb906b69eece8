/*
 * Accepts strings no longer than a maximum, 255 unless setMaxLen changes it; the empty string
 * passes.
 */
package com.garbeno.lsapi;

public class CSSCMIStr implements CSSCMIDataType
{
    private String m_name;
    private int m_maxLen;

    public CSSCMIStr(String pName)
    {
        m_name = pName;
        m_maxLen = 255;
    }

    public String getName()
    {
        return m_name;
    }

    public void setMaxLen(int pValue)
    {
        m_maxLen = pValue;
    }

    public boolean validateDataType(String pValue)
    {
        // Boundary is inclusive: with the default, a 255-char value passes and 256 fails.
        if(pValue.length() <= m_maxLen)
            return true;
        else
            return false;
    }
}
