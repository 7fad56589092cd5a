package com.dravira.asmfiredrill.Model;

/**
 * A colleague on the check-in list; CheckInTime is empty until they have checked in.
 */
public class CheckInListObject {
    public String Name;
    public String CheckInTime;
}
