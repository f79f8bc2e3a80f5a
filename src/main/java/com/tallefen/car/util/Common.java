package com.tallefen.car.util;

import android.view.View;
import android.view.ViewTreeObserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class Common {
	/**
	 * Format of the date-time text shown in the pickers and sent as an end time, e.g.
	 * "2016-05-20 14:30".
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * Format of the server's timestamps, e.g. "2016-05-20 14:30:00".
	 */
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Chinese mainland mobile number: 11 digits starting with 1. */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
	/** Password: 6 to 16 letters or digits. */
	private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/** Resident identity card number: 15 digits, or 17 digits and a check digit or X. */
	private static final Pattern IDENTITY_PATTERN = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");
	/**
	 * A default nickname is the account's mobile number, in full or with the middle four digits
	 * masked (e.g. "138****5678").
	 */
	private static final Pattern DEFAULT_NICKNAME_PATTERN = Pattern.compile("^1\\d{2}(\\d{4}|\\*{4})\\d{4}$");
	private static final Pattern NUMERIC_PATTERN = Pattern.compile("^\\d+$");
	/** A nickname (user or vehicle) is 2 to 16 characters long. */
	private static final int NICKNAME_MIN_LENGTH = 2;
	private static final int NICKNAME_MAX_LENGTH = 16;

	/**
	 * Splits an 11-digit number as 3-4-4 with spaces, e.g. "13812345678" gives "138 1234 5678";
	 * any other value is returned unchanged.
	 */
	public static String formatPhoneNum(String phoneNum) {
		if (phoneNum == null || phoneNum.length() != 11) {
			return phoneNum;
		}
		return phoneNum.substring(0, 3) + " " + phoneNum.substring(3, 7) + " " + phoneNum.substring(7);
	}

	public static boolean isPhoneNumberValid(String phoneNum) {
		return phoneNum != null && PHONE_PATTERN.matcher(phoneNum).matches();
	}

	public static boolean isPassWordValid(String password) {
		return password != null && PASSWORD_PATTERN.matcher(password).matches();
	}

	public static boolean isValidNickName(String nickName) {
		return checkNameLength(nickName);
	}

	public static boolean isIdentityNumberValid(String identityNumber) {
		return identityNumber != null && IDENTITY_PATTERN.matcher(identityNumber).matches();
	}

	public static boolean isDefaultNickName(String nickName) {
		return nickName != null && DEFAULT_NICKNAME_PATTERN.matcher(nickName).matches();
	}

	public static boolean checkNameLength(String name) {
		return name != null && name.length() >= NICKNAME_MIN_LENGTH && name.length() <= NICKNAME_MAX_LENGTH;
	}

	public static boolean isNumeric(String str) {
		return str != null && NUMERIC_PATTERN.matcher(str).matches();
	}

	/**
	 * The given date moved on by the given number of days, as "yyyy-MM-dd HH:mm".
	 */
	public static String addDayOfTime(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return formatDateToString(calendar.getTime(), DATE_TIME_FORMAT);
	}

	/**
	 * True when the "yyyy-MM-dd HH:mm" time is not earlier than now; false also when it cannot be
	 * parsed.
	 */
	public static boolean afterCurrentDate(String dateStr) {
		Date date = parseStringToDate(dateStr, DATE_TIME_FORMAT);
		if (date == null) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		return !date.before(now.getTime());
	}

	/** Month and day, e.g. "05-20". */
	public static String getMDDate(Date date) {
		return formatDateToString(date, "MM-dd");
	}

	/** Hour and minute, e.g. "14:30". */
	public static String getHMTime(Date date) {
		return formatDateToString(date, "HH:mm");
	}

	/**
	 * Parses the text with the given pattern; null when it is null or does not match.
	 */
	public static Date parseStringToDate(String dateStr, String format) {
		if (dateStr == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(format).parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Formats the date with the given pattern; an empty string for a null date.
	 */
	public static String formatDateToString(Date date, String format) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(format).format(date);
	}

	public static boolean isCurrentDay(Date date) {
		return isSameAsNow(date, Calendar.DAY_OF_YEAR);
	}

	public static boolean isCurrentMonth(Date date) {
		return isSameAsNow(date, Calendar.MONTH);
	}

	public static boolean isCurrentYear(Date date) {
		return isSameAsNow(date, -1);
	}

	/**
	 * True when the date falls in the current year and, unless field is -1, has the same value as
	 * now in that field.
	 */
	private static boolean isSameAsNow(Date date, int field) {
		if (date == null) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if (calendar.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return false;
		}
		return field == -1 || calendar.get(field) == now.get(field);
	}

	/**
	 * True when the "yyyy-MM-dd HH:mm:ss" time lies more than 24 hours before now; an unparseable
	 * time also counts as old.
	 */
	public static boolean isOneDaysAgo(String timeStr) {
		Date date = parseStringToDate(timeStr, SERVER_TIME_FORMAT);
		if (date == null) {
			return true;
		}
		return System.currentTimeMillis() - date.getTime() > 24L * 60 * 60 * 1000;
	}

	/**
	 * Whole minutes from the given time to now, negative for a future time; -1 when the time cannot
	 * be parsed.
	 */
	public static long getIntervalMinToNowTime(String timeStr, String format) {
		Date date = parseStringToDate(timeStr, format);
		if (date == null) {
			return -1;
		}
		return (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
	}

	/**
	 * The numbers from "from" up to, but not including, "to", as strings: (1, 4) gives "1", "2",
	 * "3".
	 */
	public static ArrayList<String> getNumberList(int from, int to) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i < to; i++) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	/**
	 * Runs the task once, after the next layout pass of the view.
	 */
	public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				runnable.run();
			}
		});
	}
}
