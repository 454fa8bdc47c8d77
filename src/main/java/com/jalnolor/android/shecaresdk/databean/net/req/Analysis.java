/*
 * Carries a user ID, fixed once by the constructor.
 */
package com.jalnolor.android.shecaresdk.databean.net.req;

public class Analysis {

    private String userId;

    public Analysis(String userId) {
        this.userId = userId;
    }
}
