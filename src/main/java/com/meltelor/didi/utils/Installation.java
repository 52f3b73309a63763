/*
 * Gives an app installation one random UUID string that lasts across restarts: the first call
 * writes it to a file named INSTALLATION in the app's files directory, and the text read back is
 * cached in a static field for later calls.
 */
package com.meltelor.didi.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Installation is Class using for store randomUUID to local file
 */
public class Installation {
  private static String installationId = null;

  /**
   * Synchronized so concurrent first calls cannot both create the file; if reading throws, the
   * cache stays null and the next call tries again.
   */
  public synchronized static String getInstallationId(Context context) {
    if (installationId == null) {
      File installation = new File(context.getFilesDir(), "INSTALLATION");
      try {
        if (!installation.exists())
          writeUuidFile(installation);
        installationId = readIdFile(installation);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return installationId;
  }

  private static String readIdFile(File installation) throws IOException {
    RandomAccessFile file = new RandomAccessFile(installation, "r");
    byte[] bytes = new byte[(int) file.length()];
    file.readFully(bytes);
    file.close();
    // Bytes are decoded with the default charset, the same one writeUuidFile used to encode them.
    return new String(bytes);
  }

  private static void writeUuidFile(File installation) throws IOException {
    FileOutputStream out = new FileOutputStream(installation);
    try {
      out.write(UUID.randomUUID().toString().getBytes());
    } catch (IOException e) {
      // A failed write leaves no partial file, so the next launch writes a new id.
      installation.delete();
      throw e;
    } finally {
      out.close();
    }
  }
}
