/*
 * Keeps one shared controller over the contactless reader: open resets the reader and turns a
 * notify light on, detect reads a card in the given mode and wraps its serial and other data in a
 * CardInfo, and close halts the reader and turns the light off. The light calls swallow their
 * errors, so only reader failures reach the caller. getInstance builds the instance once under a
 * lock; later calls return it and ignore their context.
 */
package com.pax.poslinkperipheries.mifare;

import android.content.Context;

import com.pax.poscomm.utils.CommLog;
import com.pax.poslinkperipheries.basesystemmanager.BaseSystemException;
import com.pax.poslinkperipheries.internal.BaseSystemApi;
import com.pax.poslinkperipheries.internal.BaseSystemReflector;
import com.pax.poslinkperipheries.internal.PiccApi;
import com.pax.poslinkperipheries.internal.PiccCardData;
import com.pax.poslinkperipheries.internal.PiccReader;

public class PiccManager {

    public enum DetectMode{
        /**
         * The detect mode byte is passed straight to readValue. MifareUltralight uses it too when
         * it selects the card again.
         */
        ONLY_M((byte) 77);

        public byte detectMode;
        DetectMode(byte detectMode){
            this.detectMode = detectMode;
        }
        public byte getDetectMode() {
            return detectMode;
        }
    }
    public static PiccManager instance;
    public PiccApi picc;
    public BaseSystemApi baseSystem;


    public synchronized static PiccManager getInstance(Context context){
        if(instance == null){
            instance = new PiccManager(context);
        }
        return instance;
    }

    public PiccManager(Context context){
        picc = PiccReader.getInstance(context);
        baseSystem=new BaseSystemReflector(context);
    }


    public void open() throws PiccException {
        picc.reset();
        try {
            baseSystem.devNotifyLight((byte) 3, (byte) 1);
        } catch (BaseSystemException e) {
        }
        CommLog.v("Picc Open...");
    }

    public void close() throws PiccException {
        picc.halt();
        try {
            baseSystem.devNotifyLight((byte) 3, (byte) 0);
        } catch (BaseSystemException e) {
        }
        CommLog.v("Picc Close...");
    }

    public CardInfo detect(DetectMode mode) throws PiccException {
        PiccCardData cardData = picc.readValue(mode.getDetectMode());
        // Returns null when readValue gives no card data, rather than throwing.
        if(cardData!=null)
            return new CardInfo(cardData.getSerialInfo(),cardData.getOther());
        return null;
    }
}
