/*
 * Mutable record holding a country's name, ISO code and dial prefix.
 */
package com.dravira.asmfiredrill.Utils.CountryCode;

public class Country {
    public String mCountryName = "";
    public String mCountryIso = "";
    public String mDialPrefix = "";
}
