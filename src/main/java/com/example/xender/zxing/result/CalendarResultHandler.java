package com.example.xender.zxing.result;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;

/**
 * 类描述：日程结果处理类
 * 
 */
public final class CalendarResultHandler extends ResultHandler {

	@Override
	public String getRightButtonName() {
		return "添加到日历";
	}

	@Override
	public DialogInterface.OnClickListener getRightListener() {
		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CalendarParsedResult calendarResult = (CalendarParsedResult) rawResult;
				// Opens the calendar's new-event screen prefilled; the user still confirms it.
				Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
				intent.putExtra(CalendarContract.Events.TITLE, calendarResult.getSummary());
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarResult.getStartTimestamp());
				intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, calendarResult.isStartAllDay());
				// zxing gives a negative end when the code holds none.
				if (calendarResult.getEndTimestamp() >= 0) {
					intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarResult.getEndTimestamp());
				}
				intent.putExtra(CalendarContract.Events.EVENT_LOCATION, calendarResult.getLocation());
				intent.putExtra(CalendarContract.Events.DESCRIPTION, calendarResult.getDescription());
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(activity, "格式不正确", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	public CalendarResultHandler(Activity activity, ParsedResult result) {
		super(activity, result);
	}
}
