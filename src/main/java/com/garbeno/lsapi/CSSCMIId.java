/*
 * Accepts identifiers of 1 to 255 characters containing no space; only the space character is
 * rejected, so tabs pass.
 */
package com.garbeno.lsapi;

public class CSSCMIId implements CSSCMIDataType
{
    private String m_name;

    public CSSCMIId(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean validateDataType(String pValue)
    {
        if((pValue.length() > 255) ||
            (pValue.indexOf(' ') != -1) ||
            (pValue.length() == 0))
            return false;
        else
            return true;
    }
}
