/*
 * A plain Serializable record of one camera: its unique name, index, orientation and a
 * front-camera flag.
 */
package com.yuntongxun.ecsdk.core.voip;

import java.io.Serializable;

/**
 * A camera as the capture side lists it; saved in the capture-device cache file.
 */
public class AndroidVideoCaptureDevice implements Serializable {

    /**
     * Keeps objects from the cache file readable while this field list stays compatible.
     */
    private static final long serialVersionUID = 1L;

    public String deviceUniqueName;
    public int index;
    public int orientation;
    public boolean frontCameraType;
}
