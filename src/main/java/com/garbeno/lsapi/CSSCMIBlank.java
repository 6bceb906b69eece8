/*
 * Data type that accepts only the empty string; a null value throws NullPointerException on the
 * length call.
 */
package com.garbeno.lsapi;

public class CSSCMIBlank implements CSSCMIDataType
{
    private String m_name;

    public CSSCMIBlank(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean validateDataType(String pValue)
    {
        if(pValue.length() == 0)
            return true;
        else
            return false;
    }

}
