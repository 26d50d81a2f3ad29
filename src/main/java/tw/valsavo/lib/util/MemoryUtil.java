/*
 * Persists small settings in two stores that do not share data. Typed save and load methods read
 * and write one private SharedPreferences file keyed by field name, and the image-name counter is
 * built on top of them. A String-to-String map is kept in memory and serialized whole to a file
 * under the app's cache folder, where the read step replaces the map. Every path gets its Context
 * from ValsavoUtil, so ValsavoUtil.init must run first.
 */
package tw.valsavo.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tw.valsavo.lib.log.OrangeLogger;

public class MemoryUtil {
    /**
     * Name of the SharedPreferences file that holds every typed value and the image counter.
     */
    public static final String SHARED_SETTING = "ValsavoMemorySetting";
    /**
     * Starts empty; writeFileSetting saves this map and readFileSettting replaces it with the map
     * read from the file.
     */
    static Map<String,String> fileSettings = new HashMap<>();

    static private String subFolder = "/valsavo";
    /**
     * Together with subFolder, this gives the file path as cache folder plus
     * /valsavo/valsavo.setting.
     */
    static private String fileName = "valsavo.setting";


    //[Settings] for [SharedPreferences]

    //SP: save/load boolean
    static public void save( String field, boolean value) {
        // Without an initialized context the value is dropped after logging, rather than throwing.
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            return;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean( field, value );
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right after a save already sees the new value.
        editor.apply();
    }
    static public boolean loadBoolean( String field, boolean defaultValue ) {
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            // Loads fall back to the caller's default both when the context is missing and when
            // the key was never saved.
            return defaultValue;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        return sp.getBoolean(field, defaultValue);
    }

    //SP: save/load String
    static public void save( String field, String value ) {
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            return;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString( field, value );
        editor.apply();
    }
    static public String loadString( String field, String defaultString ) {
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            return defaultString;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        // The String stored under this key is returned, or the default when the key is absent.
        return sp.getString(field, defaultString);
    }

    //SP: save/load long
    static public void save( String field, long value ) {
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            return;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong( field, value );
        editor.apply();
    }
    static public long loadLong( String field, long defaultValue ) {
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            return defaultValue;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        // A key saved under a different type, such as an int read here as a long, makes the getter
        // throw ClassCastException.
        return sp.getLong(field, defaultValue);
    }

    //SP: save/load int
    static public void save( String field, int value ) {
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            return;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt( field, value );
        editor.apply();
    }
    static public int loadInt( String field, int defaultValue ) {
        if( ValsavoUtil.getApplicationContext() == null ){
            OrangeLogger.errorModule("MemoryUtil", "ValsavoUtil not initialized.");
            return defaultValue;
        }
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        return sp.getInt(field, defaultValue);
    }

    //SP: clear a field
    static public void clear( String field ) {
        // Unlike the typed methods, this uses the context without a null check, so
        // ValsavoUtil.init must have run.
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove( field );
        editor.apply();
    }

    //SP: clear all
    static public void clearAll() {
        SharedPreferences sp = ValsavoUtil.getApplicationContext().getSharedPreferences(SHARED_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in this preferences file, including the image counter, so the next
        // generated name starts again at image1.png.
        editor.clear();
        editor.apply();
    }


    //Get/Save automatic file name counter values
    static String IMAGE_FILE_COUNTER = "IMAGE_FILE_COUNTER";
    /**
     * Before any call the stored count is 0, so the first name is image1.png and the next
     * image2.png; the new count is saved before returning, so names keep rising across app
     * restarts.
     */
    static public String getNextImageFileName(){
        long count = loadLong( IMAGE_FILE_COUNTER, 0 );
        count++;
        save( IMAGE_FILE_COUNTER, count );
        return String.format(Locale.getDefault(),"image%d.png", count);
    }


    //File Save config
    public static void writeFileSetting() {

        File rootPath = null;
        // External cache is used when external storage is mounted, otherwise internal cache;
        // readFileSettting repeats the same choice, so the two must stay in step to find the same
        // file.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File DownloadDir = ValsavoUtil.getApplicationContext().getExternalCacheDir();
            // Adding a String to a File uses the File's path text, giving the cache path with
            // /valsavo added.
            rootPath = new File(DownloadDir + subFolder);
        } else {
            File DownloadDir = ValsavoUtil.getApplicationContext().getCacheDir();
            rootPath = new File(DownloadDir.getAbsolutePath() + subFolder);
        }

        if( rootPath != null && !rootPath.exists() ){
            // The folder must exist before opening the stream, because FileOutputStream does not
            // create missing folders.
            rootPath.mkdirs();
        }

        File targetFile = new File(rootPath, fileName);


        FileOutputStream file = null;
        ObjectOutputStream object = null;

        try {

            // Opening without append truncates any existing file, so each write replaces the whole
            // stored map.
            file = new FileOutputStream( targetFile );
            object = new ObjectOutputStream( file );

            // Serializes the entire map in one object; reading expects exactly this single HashMap
            // of Strings.
            object.writeObject(fileSettings);

        } catch (IOException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {
                // the object stream buffers its data, so flush it before the file is closed
                if (object != null) {

                    object.flush();
                    object.close();
                }
                // The file stream is closed after the object stream that wraps it.
                if (file != null) {

                    file.flush();
                    file.close();
                }

            } catch (Exception ex) {
            }

        }

    }

    public static void readFileSettting() {
        File rootPath = null;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File DownloadDir = ValsavoUtil.getApplicationContext().getExternalCacheDir();
            rootPath = new File(DownloadDir + subFolder);
        } else {
            File DownloadDir = ValsavoUtil.getApplicationContext().getCacheDir();
            rootPath = new File(DownloadDir.getAbsolutePath() + subFolder);
        }

        // When the folder is missing, the method returns and the in-memory map stays as it was.
        if( rootPath != null && !rootPath.exists() ) {
            return ;
        }

        File targetFile = new File(rootPath, fileName);

        FileInputStream fileInput = null;
        ObjectInputStream objectInput = null;
        try {
            fileInput = new FileInputStream(targetFile);

            // Only HashMap and String may be resolved from the stream; any other class throws
            // InvalidClassException, which the catches below swallow.
            objectInput = new ObjectInputStream(fileInput) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in settings file");
                    }
                    return super.resolveClass(desc);
                }
            };

            // The map is replaced only after readObject returns, so any failure keeps the previous
            // map.
            fileSettings = (Map<String,String>)objectInput.readObject();

            // Prints the entry count and contents to standard output, not to OrangeLogger.
            System.out.println("count of hash map::" + fileSettings.size() + " " + fileSettings);

        } catch (FileNotFoundException e) {

            // A missing file, corrupt data, a rejected class or any other error is only printed,
            // so callers cannot tell that loading failed.
            e.printStackTrace();

        } catch (StreamCorruptedException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                if (fileInput != null) {
                    fileInput.close();
                }
                if (objectInput != null) {
                    objectInput.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }
}
