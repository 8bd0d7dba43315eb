package app.helpers;

public class AppFlags {
    /**
     * True while the video lists show the grid layout, false for the list layout. Starts false.
     */
    public static boolean gridShown = false;
}
