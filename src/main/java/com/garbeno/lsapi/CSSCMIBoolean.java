/*
 * Holds the name of a CMI boolean data type and checks a string value against it; a null value
 * makes validateDataType throw from equals.
 */
package com.garbeno.lsapi;

public class CSSCMIBoolean implements CSSCMIDataType
{
    private String m_name;

    public CSSCMIBoolean(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Accepts only "true" and "false", in lower case.
     */
    public boolean validateDataType(String pValue)
    {
        if(pValue.equals("true") || pValue.equals("false"))
            return true;
        else
            return false;
    }

}
