// Stand-in for the support library's android.support.v8.renderscript.Element: the element kinds the project
// uses (U8, I32, U32, U8_4 of a bitmap, F32_2) and how many values of which Java type each one stores.
package android.support.v8.renderscript;

public class Element {
    static final int BYTES = 0, INTS = 1, FLOATS = 2;

    final int storage;
    final int vectorSize;

    Element(int storage, int vectorSize) {
        this.storage = storage;
        this.vectorSize = vectorSize;
    }

    /**
     * New each call; the library caches one per context.
     */
    public static Element U8(RenderScript rs) {
        return new Element(BYTES, 1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(BYTES, 4);
    }

    public static Element I32(RenderScript rs) {
        return new Element(INTS, 1);
    }

    public static Element U32(RenderScript rs) {
        return new Element(INTS, 1);
    }

    public static Element F32_2(RenderScript rs) {
        return new Element(FLOATS, 2);
    }
}
