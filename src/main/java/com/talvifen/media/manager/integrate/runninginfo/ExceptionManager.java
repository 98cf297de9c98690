/*
 * Records caught exceptions as rows in the local exceptions table and turns them into a report.
 * saveException builds an entity with a flattened stack trace and drops common network failure
 * messages. It then inserts the row and reads the table back, calling makeReport when ten or more
 * rows come back. makeReport hands the rows and a fresh XML path to
 * Tool_analysis.makeExceptionReport. It deletes the rows only if that call returns true, so they
 * stay for the next attempt otherwise.
 */
package com.talvifen.media.manager.integrate.runninginfo;

import android.content.Context;

import com.talvifen.media.manager.integrate.runninginfo.dao.DatabaseAdapater;
import com.talvifen.media.manager.integrate.runninginfo.entity.ExceptionEntity;
import com.talvifen.media.manager.integrate.runninginfo.tool.Helper;
import com.talvifen.media.users.analysis.tool.Tool_analysis;

import java.util.List;

public class ExceptionManager {

	/**
	 * Builds the exception report from the stored exceptions and clears them
	 * once the report was made.
	 * */
	public void makeReport(Context context) {
		String exceptionXML = exception_xml(context);
		List<ExceptionEntity> elist = new DatabaseAdapater(context)
				.getExceptionsByDate(Helper.getCurrentDate());
		// The null check is needed because getExceptionsByDate returns null, not an empty list,
		// when the table has no rows.
		if (elist != null && !elist.isEmpty()
				&& Tool_analysis.makeExceptionReport(context, exceptionXML, elist)) {
			new DatabaseAdapater(context).deleteException(Helper.getCurrentDate());
		}
	}

	/**
	 * Stores the exception in the database and makes the report once ten or
	 * more exceptions are stored.
	 * */
	public void saveException(Context context, Class<?> className, Exception ex) {
		saveException(context, className.getName(), ex);
	}

	public void saveException(Context context, String className, Exception ex) {
		if (ex != null) {
			String exceptionMsg = "";
			// Each stack frame becomes one "at <frame>" line ending in CRLF, so a three-frame
			// trace yields three lines of stack text.
			int count = ex.getStackTrace().length;
			for (int i = 0; i < count; i++) {
				exceptionMsg += "at " + ex.getStackTrace()[i].toString()
						+ "\r\n";
			}
			ExceptionEntity ee = new ExceptionEntity();
			ee.setEid(System.currentTimeMillis());
			ee.setClassName(className);
			// Appending "" turns a null message into the text "null", so the equals and contains
			// checks below never see null.
			ee.setMessage(ex.getMessage() + "");
			ee.setType(ex.getClass().getName());
			// network failures are not recorded
			if ("The operation timed out".equals(ee.getMessage())
					|| "Network unreachable".equals(ee.getMessage())
					|| "No route to host".equals(ee.getMessage())
					|| "The connection was reset".equals(ee.getMessage())
					|| ee.getMessage().contains("time out")) {
				return;
			}
			ee.setStack(exceptionMsg);
			ee.setDate(Helper.getCurrentDate());
			new DatabaseAdapater(context).insert(ee);

			List<ExceptionEntity> elist = new DatabaseAdapater(context)
					.getExceptionsByDate(Helper.getCurrentDate());
			if (elist != null && !elist.isEmpty()) {
				if (elist.size() >= 10) {
					makeReport(context);
				}
			}
		}
	}

	public static String exception_xml(Context context) {
		return context.getApplicationInfo().dataDir + "/" + "exception_m_"
				+ System.currentTimeMillis() + ".xml";
	}
}
