package app.helpers;

public class AppFlags {
    /**
     * Process-wide mutable switch read and written statically. Starts false.
     */
    public static boolean enabled = false;
}
