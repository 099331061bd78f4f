/*
 * Returns an id that lasts as long as the app's files. The first call writes a random UUID to the
 * file INSTALLATION, and every uncached call reads that file back into a static cache.
 */
package com.solrirel.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * A per-install id, made once and kept in the app's files.
 */
public class Installation {
	private static String id;

	public static synchronized String id(Context context) {
		if (id == null) {
			File file = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if (!file.exists()) {
					FileOutputStream out = new FileOutputStream(file);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				FileInputStream in = new FileInputStream(file);
				byte[] bytes = new byte[(int) file.length()];
				in.read(bytes);
				in.close();
				id = new String(bytes);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return id;
	}
}
