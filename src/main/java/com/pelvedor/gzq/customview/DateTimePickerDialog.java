/*
 * One Calendar carries the time through the object: the constructor seeds it from the text,
 * showPicker loads the pickers from it, and the positive button writes the picked values back
 * before formatting. Because the same Calendar is kept, a second showPicker on this instance opens
 * at the last time that was set.
 */
package com.pelvedor.gzq.customview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框。初始时间取自传入的文本（格式 "yyyy年MM月dd日 HH:mm"，读不出时用当前时间），
 * 点“设置”后把选中的时间按同一格式写回文本控件。
 */
public class DateTimePickerDialog {
	private Activity activity;
	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

	public DateTimePickerDialog(Activity activity, String initDateTime) {
		this.activity = activity;
		try {
			calendar.setTime(format.parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void showPicker(final TextView inputView) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		final TimePicker timePicker = new TimePicker(activity);
		// Calendar.MONTH and DatePicker both count months from 0, so the value passes through
		// unchanged; March is 2 in both.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// 24-hour mode matches the HH field of the pattern.
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);

		new AlertDialog.Builder(activity)
				.setTitle(inputView.getText())
				.setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds and milliseconds keep their earlier values, and the output
						// pattern has no field for them.
						calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute());
						inputView.setText(format.format(calendar.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
