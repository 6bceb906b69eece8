/*
 * Named data type whose check accepts any value; the parameter is ignored.
 */
package com.garbeno.lsapi;

public class CSSCMIFeedback implements CSSCMIDataType
{
    private String m_name;

    public CSSCMIFeedback(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    public boolean validateDataType(String pName)
    {
        return true;
    }

}
