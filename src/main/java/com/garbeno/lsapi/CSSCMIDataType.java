/*
 * Contract shared by every value validator: a name plus a string check.
 */
package com.garbeno.lsapi;

public interface CSSCMIDataType 
{
    public String getName();

    public boolean validateDataType(String pValue);
}
