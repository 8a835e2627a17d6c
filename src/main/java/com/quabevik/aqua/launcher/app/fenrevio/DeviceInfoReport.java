/*
 * Collects a few device facts into an insertion-ordered map and renders them as an XML document
 * with one data element per entry, with the entry's key as its type attribute. Call fillDeviceInfo
 * before toString, because toString iterates the map that fillDeviceInfo creates. fillDeviceInfo
 * returns this, so the two calls can be chained.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;

import app.support.CommonUtils2;
import logging.ErrorLogger;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlSerializer;

public class DeviceInfoReport {
	public LinkedHashMap<String, String> deviceInfomation;

	public DeviceInfoReport fillDeviceInfo(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// Each call replaces the earlier map, and LinkedHashMap keeps put order, so the XML lists
		// the entries in the order below.
		deviceInfomation = new LinkedHashMap<String, String>();
		deviceInfomation.put("launcher_version", CommonUtils2.getVersionName(context, null, 2));
		deviceInfomation.put("phone_model", Build.MODEL);
		deviceInfomation.put("android_version", Build.VERSION.RELEASE);
		deviceInfomation.put("screen_width", String.valueOf(size.x));
		deviceInfomation.put("screen_height", String.valueOf(size.y));
		return this;
	}

	@Override
	public String toString() {
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "information");
			// Produces, for example, <information><data
			// type="phone_model">...</data>...</information> after the XML declaration.
			for (String key : deviceInfomation.keySet()) {
				serializer.startTag("", "data");
				serializer.attribute("", "type", key);
				serializer.text(deviceInfomation.get(key));
				serializer.endTag("", "data");
			}
			serializer.endTag("", "information");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			ErrorLogger.logError(e);
		} catch (IllegalStateException e) {
			ErrorLogger.logError(e);
		} catch (IOException e) {
			ErrorLogger.logError(e);
		}
		return writer.toString();
	}

}
