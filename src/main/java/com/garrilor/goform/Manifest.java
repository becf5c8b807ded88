/*
 * Holds string constants for permission names, so code can refer to a permission without repeating
 * the literal.
 */
package com.garrilor.goform;

@SuppressWarnings({"UnusedDeclaration"})
public final class Manifest {

    // Each value is the full permission name string as used by the package manager.
    public static final class permission {
        public static final String ACCESS_ALL_DOWNLOADS="com.andlisoft.sdk.permission.ACCESS_ALL_DOWNLOADS";

        public static final String ACCESS_DOWNLOAD_MANAGER="com.andlisoft.sdk.permission.ACCESS_DOWNLOAD_MANAGER";

        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.andlisoft.sdk.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";

        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";

        public static final String DOWNLOAD_WITHOUT_NOTIFICATION="com.andlisoft.sdk.permission.DOWNLOAD_WITHOUT_NOTIFICATION";

        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.andlisoft.sdk.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
