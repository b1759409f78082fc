package com.elrelio.chaokuai.chaokuai;

/* Wrapper class for Android manifest values. */
public final class Manifest {

    /**
     * Must match the permission name declared for JPush messages.
     */
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.elrelio.chaokuai.chaokuai.permission.JPUSH_MESSAGE";
    }

}
