// Stand-in for the shrunk library's notification extras helper: a is its lock object.
package w;

public final class h_2 {
    public static final Object a = new Object();
}
