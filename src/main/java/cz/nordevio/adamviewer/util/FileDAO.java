/*
 * Saves and loads objects with Java serialization, either in the app's private files area or from
 * the bundled assets. Every method catches its own exceptions and prints them instead of throwing.
 * Failure shows up only as a false or null return, so callers must check the result. A write
 * followed by a read of the same name returns a fresh copy of the object. The stored type must
 * still exist on the classpath when it is read back.
 */
package cz.nordevio.adamviewer.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileDAO {

    /**
     * Serializes obj into the private file filePath, replacing any earlier content because of
     * MODE_PRIVATE. A non-Serializable obj raises NotSerializableException, which is an
     * IOException, so the method returns false.
     */
    public static boolean witeObjectToFile(Context context, Object obj, String filePath) {
        boolean success = false;
        ObjectOutputStream objectOut = null;
        try {
            FileOutputStream fileOut = context.openFileOutput(filePath, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(obj);
            // The sync runs before success is set, so a SyncFailedException also leads to a false
            // result.
            fileOut.getFD().sync();
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream it wraps.
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * The boolean from deleteFile is ignored, so this returns true even when no file by that name
     * existed.
     */
    public static boolean clearObjectToFile(Context context, String filePath) {
        boolean success = false;
        ObjectOutputStream objectOut = null;
        try {
            context.deleteFile(filePath);
            success = true;

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * Returns the deserialized object, or null when the file is missing, unreadable or names an
     * unknown class. A stored null looks the same as a failure, and the caller must cast the
     * result.
     */
    public static Object readObjectFromFile(Context context, String filePath) {
        Object tmpObject = null;
        ObjectInputStream input = null;
        FileInputStream fileIn = null;
        try {
            fileIn = context.getApplicationContext().openFileInput(filePath);
            input = new ObjectInputStream(fileIn);
            tmpObject = input.readObject();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // fileIn is closed directly only when the ObjectInputStream constructor failed, for
            // example on an empty file whose stream header cannot be read.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tmpObject;
    }

    /**
     * Same null-on-failure contract as readObjectFromFile, but it reads a read-only file packaged
     * in the app's assets.
     */
    public static Object readObjectFromAssetsFile(Context context, String filePath) {
        Object tmpObject = null;
        ObjectInputStream input = null;
        try {
            input = new ObjectInputStream(context.getAssets().open(filePath));
            tmpObject = input.readObject();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return tmpObject;
    }

}
