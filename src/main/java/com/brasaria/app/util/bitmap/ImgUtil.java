/*
 * A stateless static check; System.gc only asks the VM to collect and may be ignored.
 */
package com.brasaria.app.util.bitmap;

/**
 * Bitmap memory helpers.
 */
public class ImgUtil {

    /**
     * Collects garbage before a large bitmap is made when less than a quarter of the heap is free.
     */
    public static void checkMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Free heap is maxMemory minus used memory, where used is totalMemory minus freeMemory.
        // With max 256 MB, total 200 MB and free 10 MB this gives 66 MB, above the 64 MB quarter,
        // so no collection is requested.
        long free = runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory();
        if (free < runtime.maxMemory() / 4) {
            System.gc();
        }
    }
}
