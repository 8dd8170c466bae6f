/*
 * Target backed by a native object. It is loaded from an object file with bitmap, config and data
 * paths, from Unity vertex and texture buffers, or all at once from a path. Its metadata, scale,
 * bounding boxes and transform are read and updated through native calls.
 */
package cn.garretix;

import java.util.ArrayList;

public class CADTarget extends Target
{
    public CADTarget(long cptr, RefBase __i)
    {
        super(cptr, __i);
    }
    public static native CADTarget createFromObjectFile(String objFile, int storageType, String bmpPath, String configPath, String dataPath, float scale);
    public static native CADTarget createFromUnity(Buffer vert, Buffer texture, Matrix44F mpv, float scale);
    public static native ArrayList<CADTarget> setupAll(String path, int storageType);
    private static native long _ctor();
    public native boolean setScale(float scale);

    /**
     * Creates a fresh native object through _ctor and passes no second reference to the base
     * class.
     */
    public CADTarget()
    {
        super(_ctor(), null);
    }

    public native ArrayList<Vec3F> boundingBox();
    public native ArrayList<Vec3F> boundingBoxGL();
    @Override
    public native String meta();
    @Override
    public native String name();
    @Override
    public native int runtimeID();
    public native float scale();
    @Override
    public native void setMeta(String meta);
    @Override
    public native void setName(String name);
    @Override
    public native String uid();
    public native void updateTrackConfig(float configValue1, float configValue2, float configValue3);
    public native void updateTransform(Matrix44F transform, float scale);
}
