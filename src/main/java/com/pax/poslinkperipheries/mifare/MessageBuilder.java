/*
 * Starts a StringBuilder that already holds the given message text.
 */
package com.pax.poslinkperipheries.mifare;

public final class MessageBuilder {

    public static StringBuilder startMessage(String message){
        return new StringBuilder().append(message);
    }
}
