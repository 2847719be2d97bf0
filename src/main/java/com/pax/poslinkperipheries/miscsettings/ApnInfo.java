/*
 * Mutable holder for one APN record, copied out of a reflectively loaded object by
 * MiscSettings.parseApnInfo, which is what getApnList and getCurrentApn return. Every field is
 * public and also has a getter and setter. The all-field constructor is the only one, so a record
 * is built in one step and can then be edited in place. toString renders every field under the
 * underscore-style names the source object uses, such as carrier_enabled and roaming_protocol.
 */
package com.pax.poslinkperipheries.miscsettings;

public class ApnInfo {
    public String apn;

    /**
     * Read by parseApnInfo from the source field spelled authtype and cast to int, so a missing or
     * non-int field there makes the whole parse fail and return null.
     */
    public int authType;

    public int bearer;

    /**
     * Filled from the source field carrier_enabled and cast to boolean by parseApnInfo, so that
     * field must hold a boolean for parsing to succeed.
     */
    public boolean carrierEnabled;

    public int current;

    public int id;

    public String mcc;

    public String mmsc;

    public String mmsport;

    public String mmsproxy;

    public String mnc;

    /**
     * Filled from the source field mvno_match_data.
     */
    public String mvnoMatchData;

    /**
     * Filled from the source field mvno_type; its accessors keep the underscore spelling,
     * getMvno_type and setMvno_type.
     */
    public String mvnoType;

    public String name;

    /**
     * MiscSettings.removeApn and the five-argument switchAPN take a String parameter with this
     * same name.
     */
    public String numeric;

    public String password;

    public String port;

    public String protocol;

    public String proxy;

    /**
     * Filled from the source field roaming_protocol.
     */
    public String roamingProtocol;

    public String server;

    public String type;

    public String user;

    /**
     * Takes twenty-three positional arguments, eighteen of them String. parseApnInfo passes them
     * in exactly this order, so reordering parameters here without updating that call would still
     * compile but put values into the wrong fields.
     */
    public ApnInfo(String apn, int authType, int bearer, boolean carrierEnabled,
                   int current, int id, String mcc, String mmsc, String mmsport,
                   String mmsproxy, String mnc, String mvnoMatchData, String mvnoType,
                   String name, String numeric, String password, String port,
                   String protocol, String proxy, String roamingProtocol,
                   String server, String type, String user) {
        this.apn = apn;
        this.authType = authType;
        this.bearer = bearer;
        this.carrierEnabled = carrierEnabled;
        this.current = current;
        this.id = id;
        this.mcc = mcc;
        this.mmsc = mmsc;
        this.mmsport = mmsport;
        this.mmsproxy = mmsproxy;
        this.mnc = mnc;
        this.mvnoMatchData = mvnoMatchData;
        this.mvnoType = mvnoType;
        this.name = name;
        this.numeric = numeric;
        this.password = password;
        this.port = port;
        this.protocol = protocol;
        this.proxy = proxy;
        this.roamingProtocol = roamingProtocol;
        this.server = server;
        this.type = type;
        this.user = user;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public int getBearer() {
        return bearer;
    }

    public void setBearer(int bearer) {
        this.bearer = bearer;
    }

    public boolean isCarrierEnabled() {
        return carrierEnabled;
    }

    public void setCarrierEnabled(boolean carrierEnabled) {
        this.carrierEnabled = carrierEnabled;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMmsc() {
        return mmsc;
    }

    public void setMmsc(String mmsc) {
        this.mmsc = mmsc;
    }

    public String getMmsport() {
        return mmsport;
    }

    public void setMmsport(String mmsport) {
        this.mmsport = mmsport;
    }

    public String getMmsproxy() {
        return mmsproxy;
    }

    public void setMmsproxy(String mmsproxy) {
        this.mmsproxy = mmsproxy;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getMvnoMatchData() {
        return mvnoMatchData;
    }

    public void setMvnoMatchData(String mvnoMatchData) {
        this.mvnoMatchData = mvnoMatchData;
    }

    /**
     * Accessor for mvnoType, spelled with an underscore.
     */
    public String getMvno_type() {
        return mvnoType;
    }

    public void setMvno_type(String mvno_type) {
        this.mvnoType = mvno_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumeric() {
        return numeric;
    }

    public void setNumeric(String numeric) {
        this.numeric = numeric;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getRoamingProtocol() {
        return roamingProtocol;
    }

    public void setRoamingProtocol(String roamingProtocol) {
        this.roamingProtocol = roamingProtocol;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Builds one line with string values wrapped in single quotes and the ints and the boolean
     * left bare, e.g. ApnInfo{apn='internet', authtype=0, bearer=0, carrier_enabled=true, ...}. A
     * null string shows as 'null' because StringBuilder appends a null reference as that text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApnInfo{");
        sb.append("apn='").append(apn).append('\'');
        sb.append(", authtype=").append(authType);
        sb.append(", bearer=").append(bearer);
        sb.append(", carrier_enabled=").append(carrierEnabled);
        sb.append(", current=").append(current);
        sb.append(", id=").append(id);
        sb.append(", mcc='").append(mcc).append('\'');
        sb.append(", mmsc='").append(mmsc).append('\'');
        sb.append(", mmsport='").append(mmsport).append('\'');
        sb.append(", mmsproxy='").append(mmsproxy).append('\'');
        sb.append(", mnc='").append(mnc).append('\'');
        sb.append(", mvno_match_data='").append(mvnoMatchData).append('\'');
        sb.append(", mvno_type='").append(mvnoType).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", numeric='").append(numeric).append('\'');
        sb.append(", password='").append(password).append('\'');
        sb.append(", port='").append(port).append('\'');
        sb.append(", protocol='").append(protocol).append('\'');
        sb.append(", proxy='").append(proxy).append('\'');
        sb.append(", roaming_protocol='").append(roamingProtocol).append('\'');
        sb.append(", server='").append(server).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", user='").append(user).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
