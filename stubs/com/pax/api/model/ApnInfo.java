package com.pax.api.model;

/**
 * Stand-in for the terminal's APN entry.
 */
public class ApnInfo {
    public String apn;
    public int authtype;
    public int bearer;
    public boolean carrier_enabled = true;
    public int current;
    public int id;
    public String mcc = "";
    public String mmsc = "";
    public String mmsport = "";
    public String mmsproxy = "";
    public String mnc = "";
    public String mvno_match_data = "";
    public String mvno_type = "";
    public String name;
    public String numeric;
    public String password;
    public String port = "";
    public String protocol = "IP";
    public String proxy = "";
    public String roaming_protocol = "IP";
    public String server = "";
    public String type = "default";
    public String user;
}
