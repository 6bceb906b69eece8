package com.garbeno.lsapi;

public class CSSCMIDecrange implements CSSCMIDataType
{
    private String m_name;
    private Double m_min;
    private Double m_max;

    /**
     * Default range is 1 to 100, both bounds inclusive.
     */
    public CSSCMIDecrange(String pName)
    {
        m_name = pName;
        m_min = new Double(1);
        m_max = new Double(100);
    }

    public String getName()
    {
        return m_name;
    }

    public void setMin(Double pValue)
    {
        m_min = pValue;
    }

    public void setMax(Double pValue)
    {
        m_max = pValue;
    }

    public void setRange(Double pMin, Double pMax)
    {
        m_min = pMin;
        m_max = pMax;
    }

    /**
     * With the default bounds, "1" and "100.0" pass and "0.5" fails. If min is above max, every
     * value is rejected, and a null bound throws NullPointerException.
     */
    public boolean validateDataType(String pValue)
    {
        try
        {
            Double number = new Double(pValue);
            // written so that NaN falls outside the interval
            if(!(number.doubleValue() >= m_min.doubleValue()) || !(number.doubleValue() <= m_max.doubleValue()))
                return false;
        }
        catch(NumberFormatException exception)
        {
            // the value is not a Double
            return false;
        }

        // the value is one of the Double types and is in the right interval
        return true;

    }
}
