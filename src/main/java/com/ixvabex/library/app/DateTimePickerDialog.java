/*
 * Alert dialog that puts a date picker and a time picker in one layout, both editing one Calendar.
 * The constructor uses the given calendar, or the current time when null, and initializes both
 * pickers from it. It registers the dialog as their change listener, so every change is written
 * into that calendar. Date changes also refresh the title. The "完成" button is wired to a
 * DateTimeSetClickListener and dismissal to a DateTimeDismissListener, both given this dialog. A
 * Calendar passed in is changed in place.
 */
package com.ixvabex.library.app;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ixvabex.library.R;

import java.util.Calendar;

/**
 * 合并DatePicker和TimePicker为DateTimePickerDialog
 * 
 */
public class DateTimePickerDialog extends AlertDialog implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	/**
	 * The callback used to indicate the user is done filling in the date.
	 */
	public interface OnDateTimeSetListener {

		/**
		 * @param calendar
		 *            The date and time that was set.
		 */
		public void onDateTimeSet(Calendar calendar);
	}

	OnDateTimeSetListener listener;

	private DatePicker datePicker;

	private TimePicker timePicker;

	/**
	 * Shared with the button and dismiss listeners, which receive this dialog. It holds the
	 * current picker values.
	 */
	Calendar calendar;

	private Context context;

	public DateTimePickerDialog(Context context, OnDateTimeSetListener listener, Calendar date, boolean is24Hour) {
		// A theme of 0 makes resolveTheme take datePickerDialogTheme from the context's theme.
		this(context, 0, listener, date, is24Hour);
	}

	public DateTimePickerDialog(Context context, int theme, OnDateTimeSetListener listener, Calendar calendar, boolean is24Hour) {
		super(context, resolveTheme(context, theme));
		this.listener = listener;
		this.calendar = null == calendar ? Calendar.getInstance() : calendar;
		// Uses the dialog's own context rather than the argument, so the layout below is inflated
		// with the dialog's theme.
		this.context = getContext();

		final View dialogView = LayoutInflater.from(this.context).inflate(R.layout.dialog_date_time_picker, null);
		setView(dialogView);
		setButton(BUTTON_POSITIVE, "完成", new DateTimeSetClickListener(this));

		// The title depends only on the calendar, so it can be set before the pickers exist.
		updateTitle();

		datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
		// Calendar and DatePicker both count months from 0, so the month is passed through
		// unchanged.
		datePicker.init(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), this.calendar.get(Calendar.DAY_OF_MONTH), this);

		timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(is24Hour);
		timePicker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);

		setOnDismissListener(new DateTimeDismissListener(this));
	}

	static int resolveTheme(Context context, int theme) {
		if (theme == 0) {
			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(android.R.attr.datePickerDialogTheme, outValue, true);
			theme = outValue.resourceId;
		}
		return theme;
	}

	private void updateTitle() {
		// Shows the weekday, month, day and year, with the weekday and month abbreviated. No time
		// of day is shown.
		int flag = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY;
		setTitle(DateUtils.formatDateTime(context, this.calendar.getTimeInMillis(), flag));
	}

	public void onDateChanged(DatePicker view, int year, int month, int day) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		updateTitle();
	}

	/**
	 * The title shows only the date, so time changes do not refresh it.
	 */
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
	}

}
