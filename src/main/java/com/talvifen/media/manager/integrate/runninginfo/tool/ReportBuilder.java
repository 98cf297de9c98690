package com.talvifen.media.manager.integrate.runninginfo.tool;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把运行信息(或异常信息)写成本地XML报告:
 * &lt;report typeid="2" date="2014-05-20"&gt;&lt;content&gt;...&lt;/content&gt;&lt;/report&gt;
 * The report type ids are Config_Report.ReportTypeId_*.
 */
public class ReportBuilder {

	/**
	 * @return true 写入成功
	 */
	public boolean saveRunningInfoXML2Local(Context context, String path,
			String text, String reportTypeId) {
		FileOutputStream os = null;
		try {
			// An existing file at path is overwritten.
			os = new FileOutputStream(path);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "report");
			serializer.attribute(null, "typeid", reportTypeId);
			serializer.attribute(null, "date", Helper.getCurrentDate());
			serializer.startTag(null, "content");
			serializer.text(text);
			serializer.endTag(null, "content");
			serializer.endTag(null, "report");
			serializer.endDocument();
			serializer.flush();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
