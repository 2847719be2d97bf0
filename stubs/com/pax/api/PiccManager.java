package com.pax.api;

import com.pax.api.card.Card;
import com.pax.api.card.ClassicCard;
import com.pax.api.model.PICC_PARA;
import com.pax.api.model.PiccCardInfo;

/**
 * Stand-in for the terminal's contactless reader. The host places one card in the field (card);
 * the reader must be open. A closed reader fails with 2, detect with nothing there with 3, a
 * MIFARE Classic command to another card with 1.
 */
public class PiccManager {
    public static PiccManager instance;
    public Card card;
    public boolean open;
    public PICC_PARA para;

    public static synchronized PiccManager getInstance() {
        if (instance == null) {
            instance = new PiccManager();
        }
        return instance;
    }

    public void piccOpen() {
        open = true;
    }

    public void piccClose() {
        open = false;
    }

    public Card inField() throws DeviceException {
        if (!open) {
            throw new DeviceException(2);
        }
        if (card == null) {
            throw new DeviceException(3);
        }
        return card;
    }

    public ClassicCard classic() throws DeviceException {
        if (!(inField() instanceof ClassicCard)) {
            throw new DeviceException(1);
        }
        return (ClassicCard) card;
    }

    public PiccCardInfo piccDetect(byte mode) throws DeviceException {
        PiccCardInfo info = new PiccCardInfo();
        info.SerialInfo = inField().uid.clone();
        info.Other = card.other.clone();
        info.CardType = 'A';
        return info;
    }

    public void m1Authority(byte keyType, byte block, byte[] key, byte[] serial) throws DeviceException {
        classic().authenticate(keyType, block & 0xFF, key, serial);
    }

    public byte[] m1ReadBlock(byte block) throws DeviceException {
        return classic().read(block & 0xFF);
    }

    public void m1WriteBlock(byte block, byte[] data) throws DeviceException {
        classic().write(block & 0xFF, data);
    }

    public void m1Operate(byte command, byte block, byte[] value, byte update) throws DeviceException {
        classic().operate(command, block & 0xFF, value, update & 0xFF);
    }

    /**
     * The timeout is ignored and the card in the field answers at once or fails, whereas the
     * terminal's reader waits up to timeout for the card's reply.
     */
    public byte[] piccCmdExchange(byte[] command, int timeout) throws DeviceException {
        return inField().exchange(command);
    }

    /**
     * Only para is kept, and neither it nor mode affects any other call here, whereas on the
     * terminal these settings configure the reader.
     */
    public void piccSetup(byte mode, PICC_PARA para) {
        this.para = para;
    }
}
