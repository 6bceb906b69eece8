/*
 * Node of a tree holding runtime values, each with a short name, a full name and a string value,
 * the last two defaulting to empty strings. Children sit in a table keyed by string. The modified
 * flag is separate from the value: setValue leaves it unchanged, so writers must set it
 * themselves.
 */
package com.garbeno.lsapi;

import java.util.Enumeration;
import java.util.Hashtable;

public class CSSCMINode
{
    private String m_name;
    private String m_fullName;
    private String m_value;
    private boolean m_isModified; // flag keeps track of whether the CMI variable was written to
    private Hashtable m_childTable;

    public CSSCMINode(String pName)
    {
        m_name = pName;

        // set the default values

        m_fullName = new String("");
        m_value = new String("");

        m_isModified = false;

        m_childTable = new Hashtable();
    }

    public String getName()
    {
        return m_name;
    }

    public void setValue(String pValue)
    {
        m_value = pValue;
    }

    public String getValue()
    {
        return m_value;
    }

    public void setFullName(String pFullName)
    {
        m_fullName = pFullName;
    }

    public String getFullName()
    {
        return m_fullName;
    }

    public void setIsModified(boolean pIsModified)
    {
        m_isModified = pIsModified;
    }

    public boolean getIsModified()
    {
        return m_isModified;
    }

    /**
     * Null key or child is skipped; a repeated key replaces the old child.
     */
    public void addChildNode(String pKey, CSSCMINode pChildNode)
    {
        if(pKey != null && pChildNode != null)
        {
            m_childTable.put(pKey, pChildNode);
        }
    }

    public CSSCMINode contains(String pKey)
    {
        return (CSSCMINode) m_childTable.get(pKey);
    }

    public int getChildCount()
    {
        return m_childTable.size();
    }

    /**
     * Hashtable key order is unspecified, so don't rely on insertion order.
     */
    public Enumeration childrenKey()
    {
        return m_childTable.keys();
    }

}
