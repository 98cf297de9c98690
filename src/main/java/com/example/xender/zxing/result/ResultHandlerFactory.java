/*
 * Chooses a result handler for a decoded barcode: the raw ZXing Result is parsed into a typed
 * ParsedResult, and its type picks the handler subclass that builds the dialog. Callers then
 * invoke handle() on the returned object to show it.
 */
package com.example.xender.zxing.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

/**
 * 类概述：结果处理工厂类
 * 
 */
public final class ResultHandlerFactory {

	private ResultHandlerFactory() {
	}

	/**
	 * Types are compared one at a time in a fixed chain; any type not listed falls back to the
	 * plain text handler, so every call returns a new handler and never null.
	 */
	public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
		ParsedResult result = parseResult(rawResult);
		ParsedResultType type = result.getType();
		if (type.equals(ParsedResultType.ADDRESSBOOK)) {
			return new AddressBookResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
			return new EmailAddressResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.PRODUCT)) {
			return new ProductResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.URI)) {
			return new URIResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.WIFI)) {
			return new WifiResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.TEXT)) {
			return new TextResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.GEO)) {
			return new GeoResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.TEL)) {
			return new TelResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.SMS)) {
			return new SMSResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.CALENDAR)) {
			return new CalendarResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.ISBN)) {
			return new ISBNResultHandler(activity, result);
		} else {
			return new TextResultHandler(activity, result);
		}
	}

	/**
	 * Delegates to ZXing's ResultParser, which tries its known formats in turn and yields a TEXT
	 * result when none of them match.
	 */
	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}
}
