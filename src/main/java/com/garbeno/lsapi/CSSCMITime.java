package com.garbeno.lsapi;

import java.util.StringTokenizer;

public class CSSCMITime implements CSSCMIDataType
{
    private String m_name;

    public CSSCMITime(String pName)
    {
        m_name = pName;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * Accepts HH:MM:SS with an optional fraction, e.g. "13:05:09" or "13:05:09.5". Hours run
     * 00-23, minutes and seconds 00-59.
     */
    public boolean validateDataType(String pValue)
    {
        if(pValue.length() == 0)
            return false;

        StringTokenizer tokenizer = new StringTokenizer(pValue, ":", false);
        if(tokenizer.countTokens() != 3)
            return false;

        // There should be three tokens surrounded by :
        String hh = tokenizer.nextToken();
        String mm = tokenizer.nextToken();
        String tmpss = tokenizer.nextToken();

        // check for the hour and minute tokens
        if((hh.length() != 2) || (mm.length() != 2))
            return false;
        // Seconds plus any fraction may use at most five characters, e.g. "09.50".
        if(tmpss.length() > 5)
            return false;

        try
        {
            // check if hh is an integer
            int h = Integer.parseInt(hh);
            int m = Integer.parseInt(mm);

            // A two-character "-1" parses, so this lower-bound check is still needed.
            if(h < 0 || h >= 24)
                return false;
            if(m < 0 || m >= 60)
                return false;

            // check for the seconds
            StringTokenizer tk = new StringTokenizer(tmpss, ".", false);

            if(tk.countTokens() < 1)
                return false;
            String ss = tk.nextToken();
            // Seconds need exactly two characters before the first dot.
            if(ss.length() != 2)
                return false;

            int s = Integer.parseInt(ss);
            if(s < 0 || s >= 60)
                return false;
        }
        catch(NumberFormatException exception)
        {
            return false;
        }

        // if it comes down here everything is valid
        return true;
    }
}
