/*
 * Holds one beacon's UUID, Major and Minor as public strings, with no checks or defaults.
 */
package com.dravira.asmfiredrill.Model;

public class BeaconListObject {
    public String UUID;
    public String Major;
    public String Minor;
}
