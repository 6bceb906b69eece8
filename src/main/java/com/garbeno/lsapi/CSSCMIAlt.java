/*
 * Validates a value against a list of alternative data types, accepting it when any one of them
 * accepts; setAltDataTypes must run before validateDataType, since the list starts null.
 */
package com.garbeno.lsapi;

import java.util.Enumeration;
import java.util.Vector;

public class CSSCMIAlt implements CSSCMIDataType 
{
    private String m_name;
    private Vector m_altType;

    public CSSCMIAlt(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    public void setAltDataTypes(Vector pAlt)
    {
        m_altType = pAlt;
    }

    public boolean validateDataType(String pValue)
    {
        // any one of the data types should validate correctly.
        Enumeration enumeration = m_altType.elements();
        while(enumeration.hasMoreElements())
        {
            CSSCMIDataType dataType = (CSSCMIDataType)enumeration.nextElement();
            // Stops at the first match; an empty list yields false.
            if(dataType.validateDataType(pValue))
                return true;
        }

        return false;
    }
}
