/*
 * Accepts a value only when it equals, case-sensitively, one entry of a list of allowed strings.
 */
package com.garbeno.lsapi;

import java.util.Enumeration;
import java.util.Vector;

public class CSSCMIVoc implements CSSCMIDataType
{
    private String m_name;
    private Vector m_list;

    public CSSCMIVoc(String pName)
    {
        m_name = pName;
        m_list = new Vector();
    }

    public String getName()
    {
        return m_name;
    }

    public void addVoc(String pValue)
    {
        m_list.addElement(pValue);
    }

    /**
     * Replaces the list with the caller's Vector itself, so later changes to that Vector change
     * what validates.
     */
    public void setVoc(Vector pList)
    {
        m_list = pList;
    }

    public boolean validateDataType(String pValue)
    {
        // The value has to match one of the elements in the list
        Enumeration enumeration = m_list.elements();
        while(enumeration.hasMoreElements())
        {
            Object tmp = enumeration.nextElement();
            // A null value throws here; an empty list rejects everything.
            if(pValue.equals(tmp))
                return true;
        }
        return false;
    }
}
