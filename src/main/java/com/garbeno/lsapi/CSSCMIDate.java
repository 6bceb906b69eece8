/*
 * Named data type whose check accepts every string, so any value validates.
 */
package com.garbeno.lsapi;

public class CSSCMIDate implements CSSCMIDataType
{
    private String m_name;

    public CSSCMIDate(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean validateDataType(String pValue)
    {
        return true;
    }

}
