/*
 * Integer technology ids; MifareUltralight.get passes MIFARE_ULTRALIGHT to CardInfo.hasTech.
 */
package com.pax.poslinkperipheries.mifare;

/**
 * Card technology identifiers.
 */
public interface Technology {

    int MIFARE_CLASSIC = 8;
    int MIFARE_ULTRALIGHT = 9;
}
