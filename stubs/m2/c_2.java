// Stand-in for the shrunk library's class reference: b() gives the simple name.
package m2;

public final class c_2 {
    private final Class<?> jClass;

    public c_2(Class<?> jClass) {
        this.jClass = jClass;
    }

    // The class's simple name, or null for a class without one (anonymous)
    public String b() {
        String name = jClass.getSimpleName();
        return name.isEmpty() ? null : name;
    }
}
