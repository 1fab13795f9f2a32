/*
 * Builds 16-byte version-1 style identifiers from the current time, a per-instance counter, a
 * process-wide service engine id and the creating thread's hash code. Each thread gets its own
 * generator through a ThreadLocal, so the counter is never shared and generate needs no locking,
 * while the static engine id bytes are read each time a UUID is built.
 */
package com.brinonix.services.common.util;

import com.brinonix.services.common.annotation.ThreadConfined;

/**
 * 
 *UUID based on RFC 4122
 * 
 *  Stores timestamp in UTC time in GREG
 *  Counter stored in variant 2
 *  Version 1, with the service engine ID and thread id in the node part
 */
@ThreadConfined("getInstance()")
public class UUIDGenerator {
    private static short serviceEngineId = 0;
    private static byte[] serviceEngineIdBytes = {0,0};
    
    private static final long GREG_START_TO_EPOCH_DELTA = 12244672800000L;
    private static final byte UUID_VERSION_MASK = (byte)0x10;
    
    public static void setServiceEngineId(short id) {
        // Bit 8 is always set, so the stored id is never in 0-255; e.g. id 5 becomes 0x0105 = 261
        // and is stored as bytes {0x01, 0x05}.
        serviceEngineId = (short) ((id & 0xFFFF) | 0x100);//avoid 0-255 range
        serviceEngineIdBytes = new byte[] {(byte) (serviceEngineId >> 8), (byte) serviceEngineId};
    }
    
    public static short getServiceEngineId() {
        return serviceEngineId;
    }
    
    private static final ThreadLocal<UUIDGenerator> INSTANCE = new ThreadLocal<UUIDGenerator>() {
        @Override
        protected UUIDGenerator initialValue() {
            return new UUIDGenerator();
        }
    };
    
    
    private final byte[] threadIdBytes;
    
    private int counter;
    
    UUIDGenerator() {
        final int id = Thread.currentThread().hashCode();
        // The thread hash code is split most significant byte first into the last four bytes of
        // every UUID this instance produces.
        this.threadIdBytes = new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id};
        //initialize counter with some entropy
        this.counter = serviceEngineId ^ id + (int) System.currentTimeMillis();
    }
    
    public static final UUIDGenerator getInstance() {
        return INSTANCE.get();
    }
  
    public final byte[] generate() {
        byte[] uuidBytes = new byte[16];
        long time = GREG_START_TO_EPOCH_DELTA + System.currentTimeMillis();
        int timelo = (int) time;
        int timehi = (int) (time >> 32);
        // Bytes 0-3 carry the low 32 bits of the millisecond time, most significant byte first.
        uuidBytes[0] = (byte) (timelo >> 24);
        uuidBytes[1] = (byte) (timelo >> 16);
        uuidBytes[2] = (byte) (timelo >> 8);
        uuidBytes[3] = (byte) (timelo);
        uuidBytes[4] = (byte) (timehi >> 40);
        uuidBytes[5] = (byte) (timehi >> 32);
        // The high nibble 0x1 marks version 1.
        uuidBytes[6] = (byte) (UUID_VERSION_MASK | (timehi>>56 & 0x0F));
        uuidBytes[7] = (byte) (timehi >> 48);
        ++counter;
        // Bytes 8-9 take the low 16 bits of the incremented counter, with 0x80 forced into byte 8
        // as the variant marker.
        uuidBytes[8] = (byte) (0x80 | (counter >> 8));
        uuidBytes[9] = (byte) (counter);
        uuidBytes[10] = serviceEngineIdBytes[0];
        uuidBytes[11] = serviceEngineIdBytes[1];
        uuidBytes[12] = threadIdBytes[0];
        uuidBytes[13] = threadIdBytes[1];
        uuidBytes[14] = threadIdBytes[2];
        uuidBytes[15] = threadIdBytes[3];
        return uuidBytes;
    }
    
    public final String generateHexString() {
        byte[] bytes = generate();
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < 16; i++) {
            byte b = bytes[i];
            // Masking after the shift drops sign extension, so byte 0xA5 becomes "a5"; the result
            // is 32 lowercase hex digits with no dashes.
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
    
    private final static char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
}
