/*
 * Lazily creates one shared instance that sends error-level messages to Android's log, with an
 * optional default tag.
 */
package com.milalor.prer.util;

import android.util.Log;

public class Debug {
	private static Debug debug=null;
	
	public static Debug getInstance() {
		if(debug==null) debug=new Debug();

		return debug;
	}
	
	public void e(String tag,String msg) {
		Log.e(tag, msg);
	};
	
	public void e(String msg) {
		// Without a tag, messages are logged under the fixed tag "PRER".
		Log.e("PRER", msg);
	}
}
