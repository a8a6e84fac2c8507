// Stand-in for the support library's android.support.v8.renderscript.Allocation: the cells of a Type held in a
// plain Java array (byte[] for U8 and U8_4 as RGBA, int[] for I32/U32, float[] for F32_2), index y * X + x.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    final Type type;
    byte[] bytes;
    int[] ints;
    float[] floats;

    Allocation(Type type) {
        this.type = type;
        int n = type.getCount() * type.element.vectorSize;
        if (type.element.storage == Element.BYTES) {
            bytes = new byte[n];
        } else if (type.element.storage == Element.INTS) {
            ints = new int[n];
        } else {
            floats = new float[n];
        }
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(Type.createX(rs, e, count));
    }

    /**
     * The bitmap's pixels are not copied in; the library's allocation starts with them.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        return new Allocation(Type.createXY(rs, Element.U8_4(rs), b.getWidth(), b.getHeight()));
    }

    public Type getType() {
        return type;
    }

    public void copy1DRangeFrom(int off, int count, int[] d) {
        System.arraycopy(d, 0, ints, off, count);
    }

    /**
     * count is in array entries here; the library counts cells, four bytes each for U8_4.
     */
    public void copy1DRangeFrom(int off, int count, byte[] d) {
        System.arraycopy(d, 0, bytes, off, count);
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, byte[] data) {
        for (int y = 0; y < h; y++) {
            System.arraycopy(data, y * w, bytes, (yoff + y) * type.x + xoff, w);
        }
    }

    public void copy2DRangeTo(int xoff, int yoff, int w, int h, byte[] data) {
        for (int y = 0; y < h; y++) {
            System.arraycopy(bytes, (yoff + y) * type.x + xoff, data, y * w, w);
        }
    }

    public void copyFrom(byte[] d) {
        System.arraycopy(d, 0, bytes, 0, bytes.length);
    }

    public void copyFrom(int[] d) {
        System.arraycopy(d, 0, ints, 0, ints.length);
    }

    public void copyFrom(float[] d) {
        System.arraycopy(d, 0, floats, 0, floats.length);
    }

    public void copyTo(byte[] d) {
        System.arraycopy(bytes, 0, d, 0, bytes.length);
    }

    public void copyTo(int[] d) {
        System.arraycopy(ints, 0, d, 0, ints.length);
    }

    public void copyTo(float[] d) {
        System.arraycopy(floats, 0, d, 0, floats.length);
    }

    /** RGBA cells to the bitmap's ARGB pixels. */
    public void copyTo(Bitmap b) {
        int n = type.getCount();
        int[] argb = new int[n];
        for (int i = 0; i < n; i++) {
            argb[i] = (bytes[4 * i + 3] & 255) << 24 | (bytes[4 * i] & 255) << 16 | (bytes[4 * i + 1] & 255) << 8
                    | (bytes[4 * i + 2] & 255);
        }
        b.setPixels(argb, 0, type.x, 0, 0, type.x, type.y);
    }
}
