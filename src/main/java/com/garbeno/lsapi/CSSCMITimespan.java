/*
 * Checks that a string has the shape hours:minutes:seconds for an elapsed span, with hours of two
 * to four digits, minutes and seconds of two digits, and an optional fraction after a dot.
 */
package com.garbeno.lsapi;

import java.util.StringTokenizer;

public class CSSCMITimespan implements CSSCMIDataType
{
    private String m_name;

    public CSSCMITimespan(String pName)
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
            return false;

        // StringTokenizer drops empty pieces, so "12::30" counts two tokens and fails.
        StringTokenizer tokenizer = new StringTokenizer(pValue, ":", false);
        if(tokenizer.countTokens() != 3)
            return false;

        // There should be three tokens surrounded by :
        String hh = tokenizer.nextToken();
        String mm = tokenizer.nextToken();
        String tmpss = tokenizer.nextToken();


        // check for the hour and minute tokens
        if((hh.length() < 2) || (hh.length() > 4))
            return false;
        if(mm.length() != 2)
            return false;        
        // Caps the seconds part at five characters, e.g. "30.25"; anything after the dot is never
        // parsed.
        if(tmpss.length() > 5)
            return false;

        try
        {
            // check if hh is an integer
            int h = Integer.parseInt(hh);
            int m = Integer.parseInt(mm);

            // Minutes and seconds may reach 99, not just 59; e.g. "0012:05:30.25" gives h 12, m 5
            // and seconds "30", so it passes.
            if(h < 0 || h > 9999)
                return false;
            if(m < 0 || m > 99)
                return false;

            // check for the seconds
            StringTokenizer tk = new StringTokenizer(tmpss, ".", false);
                        
            // A seconds part made only of dots, such as ".", leaves no token and fails.
            if(tk.countTokens() < 1)
            {                
                return false;                
            }
            String ss = tk.nextToken();

            if(ss.length() != 2)
            {                
                return false;                
            }
            
            int s = Integer.parseInt(ss);
            
            if(s < 0 || s > 99)
            {                
                return false;                
            }                    
        }
        catch(NumberFormatException exception)
        {            
            return false;
        }

        // if it comes down here everything is valid
        return true;
    }
}
