package com.pax.api.model;

/**
 * Stand-in for the terminal's static Ethernet address.
 */
public class ETHERNET_PARA {
    public String host_ip;
    public String host_mask;
    public String gw_ip;
    public String dns_ip1;
    public String dns_ip2;
}
