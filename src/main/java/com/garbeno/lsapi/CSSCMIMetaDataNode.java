/*
 * Node of a metadata tree describing which named elements exist and how they may be used. Each
 * node keeps its children in a table keyed by string, plus support, read and write flags that
 * start true and an optional data type for validating values. Callers walk the tree with contains
 * and childrenKey, then read the flags and type at the node reached.
 */
package com.garbeno.lsapi;

import java.util.Enumeration;
import java.util.Hashtable;

public class CSSCMIMetaDataNode
{
    private String m_name;
    private Hashtable m_childTable;

    // flag to tell if this tree node is supported
    private boolean m_isSupported;

    // flag to tell whether this node can be read
    private boolean m_readFlg;

    // flag to tell whether this node can be written
    private boolean m_writeFlg;

    // reference to the type node.
    private CSSCMIDataType m_type;

    public CSSCMIMetaDataNode(String pName)
    {
        m_name = pName;
        m_childTable = new Hashtable();

        m_isSupported = true;
        m_readFlg = true;
        m_writeFlg = true;

        // Null until setDataType is called, so callers must check before validating.
        m_type = null;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Null key or child is ignored; reusing a key replaces the earlier child.
     */
    public void addChildNode(String pKey, CSSCMIMetaDataNode pChildNode)
    {
        if(pKey != null && pChildNode != null)
        {
            m_childTable.put(pKey, pChildNode);
        }
    }

    /**
     * Returns null when no child has this key; a null key throws from Hashtable.
     */
    public CSSCMIMetaDataNode contains(String pKey)
    {
        return (CSSCMIMetaDataNode) m_childTable.get(pKey);
    }

    public int getChildCount()
    {
        return m_childTable.size();
    }

    public Enumeration childrenKey()
    {
        return m_childTable.keys();
    }

    public boolean isSupported()
    {
        return m_isSupported;
    }

    public void setSupported(boolean pIsSupported)
    {
        m_isSupported = pIsSupported;
    }

    public boolean getReadFlg()
    {
        return m_readFlg;
    }

    public void setReadFlg(boolean pRead)
    {
        m_readFlg = pRead;
    }

    public boolean getWriteFlg()
    {
        return m_writeFlg;
    }

    public void setWriteFlg(boolean pWrite)
    {
        m_writeFlg = pWrite;
    }

    public CSSCMIDataType getDataType()
    {
        return m_type;
    }

    public void setDataType(CSSCMIDataType pType)
    {
        m_type = pType;
    }
}
