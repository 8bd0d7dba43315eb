// Stand-in for Fast Android Networking (com.androidnetworking): a plain HttpURLConnection GET.
package com.androidnetworking.common;

public enum Priority {
    /**
     * Only HIGH exists here; the library also has LOW, MEDIUM and IMMEDIATE.
     */
    HIGH
}
