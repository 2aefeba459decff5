/*
 * Turns an object into bytes with Java serialization and back. The object graph must be
 * Serializable, and its classes must be loadable when the bytes are read back.
 */
package com.pelrirex.xunjia.common.frame.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Java serialization of the objects kept as blobs in the offline database. */
public class SerializeUtils {

    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        // Closing flushes the object stream's buffer into bos; reading the array before this could
        // lose the tail of the data.
        oos.close();
        return bos.toByteArray();
    }

    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        // A null array yields null rather than an exception, so a missing blob reads as no object.
        if (data == null) {
            return null;
        }
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
