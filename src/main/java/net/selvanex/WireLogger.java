package net.selvanex;

import android.util.Log;

import errors.ErrorDialogs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class will copy a stream into a log, preserving control codes and strings.
 */
public class WireLogger {
	public String tag = null;

	public WireLogger() {

	}
	
	public WireLogger(String tag) {
		this.tag = tag;

	}

	public void logInput(String inStr) throws IOException {
		ErrorDialogs.checkArgument(inStr, "Input");
		// Uses the platform default charset, UTF-8 on Android. Each byte of a multibyte character
		// is logged separately as hex.
		byte[] inBuf = inStr.getBytes();
		ErrorDialogs.checkArgument(inBuf, "Input");
		ByteArrayInputStream ibis = new ByteArrayInputStream(inBuf);
		logStream("<< ", ibis);
	}

	public void logOutput(String outStr) throws IOException {
		ErrorDialogs.checkArgument(outStr, "Output");
		logOutputBytes(outStr.getBytes());
	}

	public void logOutputBytes(byte[] outBuf) throws IOException {
		ErrorDialogs.checkArgument(outBuf, "Output");
		ByteArrayInputStream obis = new ByteArrayInputStream(outBuf);
		logStream(">> ", obis);
	}

	/**
	 * This will read the InputStream and copy it to the logging mechanism,
	 * one quoted line at a time, each line starting with the given prefix.
	 */
	public void logStream(String prefixStr, InputStream is) throws IOException {
		StringBuilder outputBuff = new StringBuilder();

		int inputC;

		// read returns each byte as 0 to 255 and -1 at the end.
		while ((inputC = is.read()) != -1) {
			if (inputC == '\r') {
				outputBuff.append("[\\r]");
			} else if (inputC == '\n') {
				// A newline ends a log line. The line gets a [\n] marker and quotes, with the
				// prefix in front. For example, "ab\n" with ">> " logs >> "ab[\n]" after the tag.
				outputBuff.append("[\\n]\"");
				// Quote the line and put the prefix in front.
				outputBuff.insert(0, "\"");
				outputBuff.insert(0, prefixStr);

				// A null tag prints as "null".
				String logMsg = tag + " " + outputBuff.toString();
				Log.d("Wire", logMsg);
				outputBuff.setLength(0);
			} else if (inputC < 32 || inputC > 127) {
				outputBuff.append("[0x");
				outputBuff.append(Integer.toHexString(inputC));
				outputBuff.append("]");
			} else {
				outputBuff.append((char) inputC);
			}
		}

		// Output any remainder that was on the line.
		if (outputBuff.length() > 0) {
			outputBuff.append('\"');
			outputBuff.insert(0, '\"');
			outputBuff.insert(0, prefixStr);
			String logMsg = tag + " " + outputBuff.toString();
			Log.d("Wire", logMsg);
		}
	}
}
