package com.pax.api.card;

import com.pax.api.DeviceException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Stand-in for a MIFARE Classic 1K (SAK 08): 64 blocks of 16 bytes in 16 sectors of 4, each
 * sector's last block holding its key A, access bits and key B (FF x 6 until changed). A wrong
 * key fails with 24 and a block of a sector not authenticated with 25; a block that is not a
 * value block fails a value operation with 26.
 */
public class ClassicCard extends Card {
    public final byte[][] blocks = new byte[64][16];
    public int authenticated = -1;

    public ClassicCard(byte[] uid) {
        super(uid, (byte) 0x08);
        System.arraycopy(uid, 0, blocks[0], 0, 4);
        for (int sector = 0; sector < 16; sector++) {
            byte[] trailer = blocks[sector * 4 + 3];
            Arrays.fill(trailer, (byte) 0xFF);
            trailer[6] = (byte) 0xFF;
            trailer[7] = 0x07;
            trailer[8] = (byte) 0x80;
            trailer[9] = 0x69;
        }
    }

    public void authenticate(byte keyType, int block, byte[] key, byte[] serial) throws DeviceException {
        authenticated = -1;
        if (block < 0 || block >= blocks.length) {
            throw new DeviceException(1);
        }
        byte[] trailer = blocks[block / 4 * 4 + 3];
        int from = keyType == 'A' ? 0 : 10;
        if (!Arrays.equals(Arrays.copyOfRange(trailer, from, from + 6), key)
                || !Arrays.equals(Arrays.copyOf(serial, 4), Arrays.copyOf(uid, 4))) {
            throw new DeviceException(24);
        }
        authenticated = block / 4;
    }

    public byte[] block(int block) throws DeviceException {
        if (block < 0 || block >= blocks.length) {
            throw new DeviceException(1);
        }
        if (block / 4 != authenticated) {
            throw new DeviceException(25);
        }
        return blocks[block];
    }

    public byte[] read(int block) throws DeviceException {
        return block(block).clone();
    }

    public void write(int block, byte[] data) throws DeviceException {
        System.arraycopy(data, 0, block(block), 0, 16);
    }

    /**
     * '+' adds, '-' subtracts and '>' copies the value (4 bytes, least significant first) of a
     * value block into the update block.
     */
    public void operate(byte command, int block, byte[] amount, int update) throws DeviceException {
        byte[] source = block(block);
        byte[] target = block(update);
        ByteBuffer value = ByteBuffer.wrap(source).order(ByteOrder.LITTLE_ENDIAN);
        int current = value.getInt(0);
        if (current != ~value.getInt(4) || current != value.getInt(8)
                || source[12] != (byte) ~source[13] || source[12] != source[14] || source[12] != (byte) ~source[15]) {
            throw new DeviceException(26);
        }
        int delta = ByteBuffer.wrap(amount).order(ByteOrder.LITTLE_ENDIAN).getInt();
        int result = command == '+' ? current + delta : command == '-' ? current - delta : current;
        ByteBuffer.wrap(target).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0, result).putInt(4, ~result).putInt(8, result);
        System.arraycopy(source, 12, target, 12, 4);
    }

    /**
     * Knows READ (30): the block, once its sector is authenticated.
     */
    @Override
    public byte[] exchange(byte[] command) throws DeviceException {
        if (command.length == 2 && command[0] == 0x30) {
            return read(command[1] & 0xFF);
        }
        throw new DeviceException(21);
    }
}
