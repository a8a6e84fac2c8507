// Stand-in for the support library's android.support.v8.renderscript.Type: an element with X and Y extents.
package android.support.v8.renderscript;

public class Type {
    final Element element;
    final int x;
    final int y;

    Type(Element element, int x, int y) {
        this.element = element;
        this.x = x;
        this.y = y;
    }

    public static Type createX(RenderScript rs, Element e, int dimX) {
        // Y is 1 here; the library's 1D types report 0.
        return new Type(e, dimX, 1);
    }

    public static Type createXY(RenderScript rs, Element e, int dimX, int dimY) {
        return new Type(e, dimX, dimY);
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getCount() {
        return x * y;
    }
}
