/*
 * Applies optional byte reorderings, each of which returns its input unchanged while its flag is
 * clear.
 */
package app.device;

public class Overlay {

    public boolean reverseEnabled = false;
    public boolean sliceEnabled = false;
    public boolean halved = false;

    public int chunkSize = 512;
    public int rows = 256;

    public byte[] reverseChunks(byte[] data) {
        if (!this.reverseEnabled) return data;
        if (data.length <= this.chunkSize) return data;

        // Bytes after the last whole chunk stay zero: 1100 bytes with 512-byte chunks give 2
        // chunks and 76 zero bytes.
        int count = data.length / this.chunkSize;
        byte[] result = new byte[data.length];

        for (int i = 0; i < count; ++i) {
            System.arraycopy(data, i * this.chunkSize, result, (count - 1 - i) * this.chunkSize, this.chunkSize);
        }

        return result;
    }

    public byte[] sliceRange(byte[] data, int start, int end) {
        if (!this.sliceEnabled) return data;

        int available = data.length / this.rows;
        if (this.halved) {
            start /= 2;
            end /= 2;
        }

        // Start 10 and end 13 give 4 rows; when halved they become 5 and 6, giving 2 rows. Output
        // row i is input row count-1-i.
        int count = end - start + 1;
        if (count <= 0 || available < count) return data;

        byte[] result = new byte[this.rows * count];

        for (int i = 0; i < count; ++i) {
            System.arraycopy(data, (count - 1 - i) * this.rows, result, i * this.rows, this.rows);
        }

        return result;
    }
}
