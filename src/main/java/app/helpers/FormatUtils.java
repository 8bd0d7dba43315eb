/*
 * Turns raw numbers and file names into the short strings the player shows; each method is a
 * standalone static conversion with no shared state.
 */
package app.helpers;

import java.util.Locale;

/**
 * Display text for file sizes, play lengths and video titles.
 */
public class FormatUtils {

    /**
     * Bytes in the largest unit that keeps the number at 1 or more, with one decimal when it has
     * one, e.g. 1536 gives "1.5 KB" and 0 gives "0 B".
     */
    public static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB, e.g. 1048576 goes to
        // 1024 then 1 and gives "1 MB"; negative input never loops and stays in B.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", size);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + " " + units[unit];
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" once there is a whole hour.
     */
    public static String formatDuration(long millis) {
        // Sub-second milliseconds are dropped: 3723999 gives "1:02:03", and 75000 gives "01:15".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A file name up to its first dot, e.g. "clip.final.mp4" gives "clip"; a name without a dot
     * is given whole.
     */
    public static String formatTitle(String fileName) {
        // A name that starts with a dot gives an empty title.
        return fileName.contains(".") ? fileName.substring(0, fileName.indexOf(".")) : fileName;
    }
}
