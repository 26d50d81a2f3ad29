/*
 * Reads whole text sources into strings and appends lines to a text file in app-private storage.
 * Assets and raw resources are decoded as UTF-8 line by line, and every line, including the last
 * one, gets a CRLF ending. addLineToTextFile writes into a directory obtained from Context.getDir
 * and returns that directory's absolute path; readFromTextFile can take that path with the same
 * file name to read the lines back. Read failures are logged, and the readers then return whatever
 * text they gathered before the error, often an empty string.
 */
package tw.valsavo.lib.util;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import tw.valsavo.lib.log.OrangeLogger;

public class FileUtil {


  public static String loadAssetsFile(Context context, String fileFullNamePath) {
    BufferedReader br = null;
    String content = "";
    String line = "";
    try {
      // The path is resolved relative to the assets folder; closing the reader in finally also
      // closes this stream under it.
      InputStream is = context.getAssets().open(fileFullNamePath);
      br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      while ((line = br.readLine()) != null) {
        content += line + "\r\n";
      }
    } catch (IOException e) {
      OrangeLogger.errorModule("loadAssetsFile", e.toString());
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          OrangeLogger.errorModule("loadAssetsFile", "File close failed: " + e.toString());
        }
      }
    }
    return content;
  }


  public static String loadValuesFile(Context context, int fileId) {
    BufferedReader br = null;
    String content = "";
    String line = "";
    try {
      // fileId is a raw resource id; failures are logged under the loadAssetsFile tag.
      InputStream is = context.getResources().openRawResource(fileId);
      br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
      while ((line = br.readLine()) != null) {
        content += line + "\r\n";
      }
    } catch (IOException e) {
      OrangeLogger.errorModule("loadAssetsFile", e.toString());
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          OrangeLogger.errorModule("loadAssetsFile", "File close failed: " + e.toString());
        }
      }
    }
    return content;
  }


  public static String addLineToTextFile(String dirName, String fileName, String line) {
    // A null or empty directory, file name or line is rejected with a null return before any file
    // is touched.
    if (dirName == null || dirName.isEmpty()) {
      OrangeLogger.errorModule("FileUtil.addLineToTextFile", "dir null");
      return null;
    }
    if (fileName == null || fileName.isEmpty()) {
      OrangeLogger.errorModule("FileUtil.addLineToTextFile", "fileName null");
      return null;
    }
    if (line == null || line.isEmpty()) {
      OrangeLogger.errorModule("FileUtil.addLineToTextFile", "content null");
      return null;
    }
    // Each appended line gets a CRLF ending, matching the endings the readers add.
    line += "\r\n";
    FileOutputStream fos = null;
    Context applicationContext = ValsavoUtil.getApplicationContext();
    if (applicationContext == null) {
      OrangeLogger.errorModule("FileUtil.addLineToTextFile", "addLineToTextFile, applicationContext null");
      return null;
    }

    ContextWrapper cw = new ContextWrapper(applicationContext);

    // getDir creates the directory inside the app's private data area if it does not exist yet.
    File directory = cw.getDir(dirName, Context.MODE_PRIVATE);
    if (directory == null)
      OrangeLogger.errorModule("directory null!! for dir: " + dirName);

    File file = new File(directory, fileName);

    try {
      // The true flag opens the file in append mode and creates it when missing, so earlier lines
      // are kept.
      fos = new FileOutputStream(file, true);
      // getBytes encodes with the platform default charset.
      fos.write(line.getBytes());
    } catch (Exception e) {
      OrangeLogger.errorModule("FileUtil.addLineToTextFile", e.toString());
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          OrangeLogger.errorModule("FileUtil.addLineToTextFile", "file close fail.");
          e.printStackTrace();
        }
      }
    }

    // The path is returned even when the write failed and was only logged, so a non-null result
    // does not prove that the line was stored.
    return directory.getAbsolutePath();
  }


  /**
   * absoluteFilePath names a directory, such as the one addLineToTextFile returns; FileReader
   * decodes with the default charset, and a missing file is logged and gives an empty string.
   */
  public static String readFromTextFile(String absoluteFilePath, String fileName) {

    BufferedReader br = null;
    String line;
    String content = "";
    try {
      File file = new File(absoluteFilePath, fileName);
      br = new BufferedReader(new FileReader(file));
      while ((line = br.readLine()) != null) {
        content += line + "\r\n";
      }
    } catch (IOException e) {
      OrangeLogger.errorModule("FileUtil.readFromTextFile", e.toString());
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          OrangeLogger.errorModule("FileUtil.readFromTextFile", "File close failed: " + e.toString());
        }
      }
    }
    return content;
  }

}
