// Stand-in for the shrunk library's notification people helpers.
package w;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class g_2 {
    // The people strings of the persons: the URI, else "name:" and the name; null for no list.
    public static List<String> b(List<i_2> persons) {
        if (persons == null) {
            return null;
        }
        List<String> people = new ArrayList<>(persons.size());
        for (i_2 person : persons) {
            if (person.uri != null) {
                people.add(person.uri);
            } else if (person.name != null) {
                people.add("name:" + person.name);
            }
        }
        return people;
    }

    // Both lists joined, each string once, in order; one list when the other is null or empty.
    public static List<String> a(List<String> first, List<String> second) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        LinkedHashSet<String> joined = new LinkedHashSet<>(first);
        joined.addAll(second);
        return new ArrayList<>(joined);
    }
}
