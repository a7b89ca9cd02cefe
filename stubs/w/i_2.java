// Stand-in for the shrunk library's notification person.
package w;

import android.app.Person;

public final class i_2 {
    // Name and URI that the people strings are made from (see g_2.b)
    public CharSequence name;
    public String uri;

    // A platform person
    public static Person a() {
        return new Person.Builder().build();
    }
}
