/*
 * Holds the port name and baud rate, defaulting to an empty name and 9600, that POSLinkSerialPort
 * reads once when it creates its port.
 */
package com.pax.poslinkperipheries.serialport;

public class SerialPortParameters
{
    public int baudRate = 9600;
    public String comPort = "";

    public void setBaudRate(int baudRate)
    {
        this.baudRate = baudRate;
    }

    public void setComPort(String comPort)
    {
        this.comPort = comPort;
    }

    public int getBaudRate()
    {
        return baudRate;
    }

    public String getComPort()
    {
        return comPort;
    }
}
