package app.core.protocol;

/**
 * Builds command packets from their byte values.
 */
public class PacketBuilder {
    /**
     * Each value becomes one byte (its low 8 bits), in order.
     */
    public static byte[] buildPacket(int[] values) {
        byte[] packet = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // Values outside 0..255 wrap: 0x1A5 becomes 0xA5, and -1 becomes 0xFF.
            packet[i] = (byte) values[i];
        }
        return packet;
    }
}
