// Stand-in for the shrunk library's notification action (the callers only keep lists of it).
package w;

public final class f_2 {
}
