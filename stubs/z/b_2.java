// Stand-in for the shrunk AndroidX Insets: four inset values.
package z;

public final class b_2 {
    public final int a;
    public final int b;
    public final int c;
    public final int d;

    b_2(int left, int top, int right, int bottom) {
        a = left;
        b = top;
        c = right;
        d = bottom;
    }

    // Insets.of(left, top, right, bottom)
    public static b_2 a(int left, int top, int right, int bottom) {
        return new b_2(left, top, right, bottom);
    }
}
