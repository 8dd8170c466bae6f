/*
 * A Serializable wrapper around the settings map, used by APMSPopupUtil's externalization and its
 * Base64 loading. The constructor keeps the map reference it is given.
 */
package com.valtarel.sdk.common.util;

import java.io.Serializable;
import java.util.HashMap;

class SerializableClass implements Serializable {
    private static final long serialVersionUID = 1L;

    public HashMap<String, Object> mResData = new  HashMap<String, Object>();


    public SerializableClass(HashMap resData) {
        this.mResData = resData;
    }


}
