package com.pax.poslinkperipheries.mifare;

/**
 * Unified type of all technology
 *
 */
public abstract class BasicTechnology {
    /**
     * Type A
     */
    public static final byte TYPE_A = 0x01;
    /**
     * Type B
     */
    public static final byte TYPE_B = 0x02;


}
