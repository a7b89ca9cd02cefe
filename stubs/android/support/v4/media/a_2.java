// Stand-in for a shrunk helper class: joins two strings.
package android.support.v4.media;

public final class a_2 {
    private a_2() {
    }

    public static String e(String first, String second) {
        return first + second;
    }
}
