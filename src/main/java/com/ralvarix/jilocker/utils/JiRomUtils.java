/*
 * Detects a MIUI system by reading an Android system property through the getprop shell command.
 */
package com.ralvarix.jilocker.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JiRomUtils {

	private static String getRomProperty(String propName) {
        String romname = null;
		BufferedReader input = null;
		try {
			// Only the first line of getprop's output is read, and an IOException yields null.
			Process process = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			romname = input.readLine();
            input.close();
		} catch (IOException ex) {
            // property could not be read
            romname = null;
		} finally {
            if (input != null) {
                try {
					input.close();
				} catch (IOException e) {
					// ignore close failure
				}
            }
        }
		
        return romname;
	}

	public static boolean isMIUIRom(){
        String property = getRomProperty("ro.miui.ui.version.name");
		// Null or empty output counts as not MIUI, since getprop prints an empty line for a
		// property that is not set.
		if(!TextUtils.isEmpty(property)){
			return true;
		}else{
			return false;
		}
	}
	
}
