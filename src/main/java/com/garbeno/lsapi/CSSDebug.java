/*
 * Global debug switch; CSSLMSTransport copies it when that class initializes.
 */
package com.garbeno.lsapi;

public class CSSDebug
{
    public static boolean ON=true;
}
