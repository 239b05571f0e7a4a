package com.drarano.epccp.db;

import android.os.Environment;

import com.drarano.epccp.EPCCPApplication;

import java.io.File;

public class DBManager
{
	
	/**
	 * Built from the external storage root, e.g. "<root>/.epccp", or from the app's own files
	 * directory when external storage is not mounted as the class loads; the leading dot keeps the
	 * folder hidden from default listings.
	 */
	public static final String DB_DIR = (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			? Environment.getExternalStorageDirectory() : EPCCPApplication.getsInstance().getFilesDir()).getPath() + File.separator + ".epccp";

	static {
		// 等待SD卡挂载, when DB_DIR was put on it
		while (DB_DIR.startsWith(Environment.getExternalStorageDirectory().getPath())
				&& !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			 
			try {
				// Polls every 500 ms until storage is mounted; an interrupt stops waiting and the
				// directory step still runs.
				Thread.sleep(500);
			}  catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}
			
		 
		}

		File dbDir = new File(DB_DIR);
		if (!dbDir.exists()){
			dbDir.mkdirs();
		}
	}
		
	
	
	
		
	
}
