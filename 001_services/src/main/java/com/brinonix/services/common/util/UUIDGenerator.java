/*
 * Builds 16-byte identifiers laid out like version-1 UUIDs. They combine the current time in
 * milliseconds plus a fixed offset, a per-thread counter, a process-wide engine id and the
 * creating thread's hash code. Each thread gets its own instance through a ThreadLocal, so counter
 * is never shared between threads, while the static engine id bytes are read on every generate
 * call.
 */
package com.brinonix.services.common.util;

import com.brinonix.services.common.annotation.ThreadConfined;

@ThreadConfined("getInstance()")
public class UUIDGenerator {
	private static final long GREG_START_TO_EPOCH_DELTA = 12244672800000L;
    private static final byte UUID_VERSION_MASK = 16; // 0x10
    
    // Defaults to 0 until setServiceEngineId is called
    private static short serviceEngineId = 0;
    private static byte[] serviceEngineIdBytes = { 0, 0 };

    public static void setServiceEngineId(short engineId) {
        // Bit 8 is always set, so engineId 5 is stored as 0x0105 (261) with bytes {0x01, 0x05}. An
        // instance created earlier keeps the counter seed made from the old id.
        serviceEngineId = (short)((engineId & 0xffff) | 256);
		serviceEngineIdBytes = new byte[] {(byte)(serviceEngineId >> 8), (byte)(serviceEngineId)};
    }

	public static short getServiceEngineId() {
		return serviceEngineId;
	}

    private static final ThreadLocal<UUIDGenerator> INSTANCE = new ThreadLocal<UUIDGenerator>() {
        @Override protected UUIDGenerator initialValue() {
            return new UUIDGenerator();
        }
    };

    private final byte[] threadIdBytes;
	    
    // Starts at a time- and thread-dependent value
	private int counter;
    
    UUIDGenerator() {
        int id = Thread.currentThread().hashCode();
        threadIdBytes = new byte[] {(byte)(id >> 24), (byte)(id >> 16), (byte)(id >> 8), (byte)id};
        // Only the low 16 bits of counter reach the output, and the top bit of byte 8 is later
        // overwritten. So counter bits 0 to 14 are what distinguish ids made by one thread in the
        // same millisecond.
        counter = serviceEngineId ^ ((int)System.currentTimeMillis() + id);
    }
    
    public static final UUIDGenerator getInstance() {
        return INSTANCE.get();
    }
    
    public final byte[] generate() {
        byte [] uuidBytes = new byte[16];
        
		long time = GREG_START_TO_EPOCH_DELTA + System.currentTimeMillis();
		
		// Split the timestamp into 32-bit halves
		int timelo = (int) time;
		int timehi = (int) (time >> 32);
		
		// Bytes 0-3 hold time bits 0-31, bytes 4-5 hold bits 40-47 then 32-39, byte 7 holds bits
		// 48-55 and byte 6 holds bits 56-59.
		uuidBytes[0] = (byte) (timelo >> 24);
		uuidBytes[1] = (byte) (timelo >> 16);
		uuidBytes[2] = (byte) (timelo >> 8);
		uuidBytes[3] = (byte) (timelo);
		
		uuidBytes[4] = (byte) (timehi >> 8);
		uuidBytes[5] = (byte) (timehi >> 0);
		
		// Only the low 4 bits of the top time byte; the version goes above them
		uuidBytes[6] = (byte) ((timehi >> 24) & 0xF);
		
		uuidBytes[7] = (byte) (timehi >> 16);
		
		// The counter is allowed to wrap around
		++counter;

		uuidBytes[8] = (byte) (counter >> 8);
		uuidBytes[9] = (byte) (counter);
		uuidBytes[10] = serviceEngineIdBytes[0];
		uuidBytes[11] = serviceEngineIdBytes[1];
		uuidBytes[12] = threadIdBytes[0];
		uuidBytes[13] = threadIdBytes[1];
		uuidBytes[14] = threadIdBytes[2];
		uuidBytes[15] = threadIdBytes[3];
                
        // 0x10 puts version 1 in the high nibble of byte 6, which the 0xF mask above left empty.
        uuidBytes[6] |= UUID_VERSION_MASK;	
        // set the high bit of the variant byte
        uuidBytes[8] |= (byte) 0x80;
        
        return uuidBytes;
    }
    
    public final String generateHexString() {
        byte[] bytes = generate();
        StringBuilder sb = new StringBuilder(bytes.length << 1);
        for (int i = 0; i < 16; i++)
        {
            byte b = bytes[i];
            // Masking after the shift drops sign extension, so the byte 0xAF (-81) becomes "af".
            // The result is always 32 lowercase hex digits.
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb.toString();
    }

    private final static char[] HEX = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
}
