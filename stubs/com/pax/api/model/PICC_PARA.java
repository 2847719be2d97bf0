package com.pax.api.model;

/**
 * Stand-in for the terminal's contactless reader settings.
 */
public class PICC_PARA {
    public byte picc_cmd_exchange_set_w;
    public byte picc_cmd_exchange_set_val;
}
