/*
 * Shows a 30-day calendar ending on a server-supplied day, with days that have recorded track data
 * enabled, plus start and end time pickers, and returns the chosen day and time range to the
 * caller as an activity result. showCalendar requests "has_path_date" for the logged-in user and
 * the device from the launching intent. parseResponse hands the reply to update, which fills
 * mCalendarEndDay and requestStrings before onSuccess reads them and builds the CalendarView
 * adapter. Tapping a marked cell sets mDateSelected, and searchRoute joins it with the two
 * picker texts. An event of type 4 and action 4 reloads the calendar.
 */
package com.tallefen.car.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bigkoo.pickerview.TimePickerView;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallefen.car.db.CarWizardDBHelper;
import com.tallefen.car.db.CarWizardUser;
import com.tallefen.car.db.MarkDate;
import com.tallefen.car.db.ShowMap;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.CalenderBean;
import com.tallefen.car.model.MyEvent;
import com.tallefen.car.model.RespState;
import com.tallefen.car.util.CGAppClientBase;
import com.tallefen.car.util.Common;
import com.tallefen.car.util.GsonTools;
import com.tallefen.car.util.ToastUtil;
import com.dalbetia.car.R;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

public class DatePickActivity extends BaseActivity {
    private MaterialDialog mProgressDialog;
    private CGDevice mListMessage;

    private TextView mCanlenderTitle;
    private GridView gridView;
    private ViewFlipper flipper;
    private CalendarView calV;

    private TextView startTimeText;
    private TextView endTimeText;
    private TimePickerView startTimePicker;
    private TimePickerView endTimePicker;
    /**
     * Full request bounds built by searchRoute, in the form "yyyy-MM-dd HH:mm:ss".
     */
    private String mQuestStartTime;
    private String mQuestEndTime;
    /**
     * Day chosen in the grid as "yyyy-MM-dd". It is set by tapping a marked cell or by getView
     * when a cell matches the stored ShowMap start day; null means no day is selected yet.
     */
    private String mDateSelected;
    /**
     * Newest day of the calendar as sent by the server; update sets it and onSuccess reads it.
     * Null after a load means the reply carried no date, and the failure layout is shown.
     */
    private String mCalendarEndDay;
    /**
     * Days that have track data, as "yyyy-MM-dd" strings; update replaces the list on every load,
     * and CalendarView.time checks it to mark cells.
     */
    private ArrayList<String> requestStrings;
    private LinearLayout timeLayout;
    /**
     * True after a load without a calendar date; it makes onCreateOptionsMenu add the refresh
     * item.
     */
    private boolean showRefreshBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        // Views and pickers must exist before showCalendar, because its callbacks change their
        // visibility.
        initView();
        // The launching intent must carry a CGDevice under "CarWizardMessageObj"; its serial is
        // sent with every calendar request.
        mListMessage = (CGDevice) getIntent().getExtras().getSerializable("CarWizardMessageObj");
        showCalendar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Re-run by supportInvalidateOptionsMenu in onSuccess, so the refresh item appears or
        // disappears as the flag changes.
        if (showRefreshBtn) {
            getMenuInflater().inflate(R.menu.date_pick_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            case R.id.home:
                finish();
                break;
            case R.id.menu_refresh:
                // Repeats the whole request; a good reply builds the grid again.
                showCalendar();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onEvent(MyEvent event) {
        super.onEvent(event);
        // Any other event is handled only by the base class.
        if (event.getType() == 4
                && event.getActionID() == 4) {
            showCalendar();
        }
    }

    /**
     * Tells the calendar could not be loaded, drops the spinner and any grid and offers the refresh
     * item. A later good load builds the grid again.
     */
    private void showCalendarFail() {
        ToastUtil.showInfoToast(DatePickActivity.this, getString(R.string.getCalendar_fail), ToastUtil.Position.TOP);
        flipper.removeAllViews();
        mCanlenderTitle.setVisibility(View.GONE);
        flipper.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);
        showRefreshBtn = true;
        supportInvalidateOptionsMenu();
    }

    /**
     * Requests the days with track data and sets up the calendar grid from the reply. The adapter
     * is created again on every successful load, so a new day list is marked.
     */
    private void showCalendar() {
        CarWizardUser mCarWizardUser = CarWizardDBHelper.getInstance().getCarWizardUserFromTable();

        RequestParams rp = new RequestParams();
        rp.put("sessionId", mCarWizardUser.getmUserKey());
        rp.put("ueSn", mListMessage.getSpiritSn());
        CGAppClientBase.get(this, "has_path_date",
                rp, new BaseJsonHttpResponseHandler<CalenderBean>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mCanlenderTitle.setVisibility(View.GONE);
                        flipper.setVisibility(View.VISIBLE);
                        // Child 0 is the loading spinner until the grid has been added at index 0,
                        // so the time row comes back only on a reload.
                        if (flipper.getChildAt(0) instanceof GridView) {
                            timeLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CalenderBean response) {
                        // State -2 is passed on as event (4, 3) and changes nothing here.
                        if (response != null && response.getState() == RespState.SESSION_TIME_OUT) {
                            EventBus.getDefault().post(new MyEvent(4, 3));
                        } else {
                            if (mCalendarEndDay != null) {
                                // Rebuilt on every load, so new days are marked and a removed grid
                                // is added again.
                                flipper.removeAllViews();
                                addGridView();
                                calV = new CalendarView(DatePickActivity.this, getResources());
                                // The trailing time is ignored, because the "yyyy-MM-dd"
                                // parser in time reads only the leading date.
                                calV.time(mCalendarEndDay + " 00:00:00");
                                gridView.setAdapter(calV);
                                // Index 0 puts the grid before any other child, which is the
                                // child the ViewFlipper shows first.
                                flipper.addView(gridView, 0);
                                mCanlenderTitle.setVisibility(View.VISIBLE);
                                timeLayout.setVisibility(View.VISIBLE);
                                // Hides the refresh item again once a calendar is shown.
                                showRefreshBtn = false;
                                supportInvalidateOptionsMenu();
                            } else {
                                showCalendarFail();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CalenderBean errorResponse) {
                        showCalendarFail();
                    }

                    @Override
                    protected CalenderBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                        Log.d("cyy", "------rawJsonData:" + rawJsonData);
                        CalenderBean m = GsonTools.getPerson(rawJsonData,
                                CalenderBean.class);
                        update(m.getCurrentDate(), m.getData());
                        return m;
                    }
                });

    }

    /**
     * Inflates the layout, puts a spinner into the flipper and builds both time pickers. When a
     * ShowMap range is stored, it also fills the pickers from it.
     */
    private void initView() {

        setContentView(R.layout.activity_track_date_pick);
        startTimeText = (TextView) findViewById(R.id.startTimeText);
        endTimeText = (TextView) findViewById(R.id.endTimeText);
        startTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The picker is built later in this method, and the click can only come after
                // that.
                startTimePicker.show();
            }
        });
        endTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                endTimePicker.show();
            }
        });
        mCanlenderTitle = (TextView) findViewById(R.id.calender_title);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String curTime = df.format(new Date());
        String curDate = curTime.substring(0, 10);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
        // Clears the flipper so the spinner is its only child until the grid replaces it.
        flipper.removeAllViews();

        // Loading indicator shown until the calendar data arrives
        RelativeLayout layout = new RelativeLayout(this);
        layout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(this);
        layout.addView(progressBar);
        flipper.addView(layout);

        startTimePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        startTimePicker.setTime(new Date());
        startTimePicker.setCancelable(true);
        startTimePicker.setTitle(getString(R.string.start_time));
        startTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // The picker only writes back "HH:mm" text, which checkIsValidTime later parses.
                startTimeText.setText(getTime(date));
            }
        });

        endTimePicker = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        endTimePicker.setTime(new Date());
        endTimePicker.setCancelable(true);
        endTimePicker.setTitle(getString(R.string.end_time));
        endTimePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {
                endTimeText.setText(getTime(date));
            }
        });
        // Restore the previously shown time range, if any
        ShowMap showMap = com.tallefen.car.db.ShowMap.getShowMap();
        if (showMap != null && showMap.getStartTime() != null) {
            try {
                // The stored times are expected as "yyyy-MM-dd HH:mm"; a failure is logged and the
                // pickers keep the current time.
                initCurTime(showMap.getStartTime(), showMap.getEndTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats only hour and minute in 24-hour form; for example, 2:05 pm becomes "14:05".
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }


    /**
     * Returns the selected date and time range to the caller.
     *
     * @param v
     */
    public void searchRoute(View v) {
        // Invalid input has already shown a toast, and the activity stays open.
        if (checkIsValidTime()) {
            // The start is padded with ":00" and the end with ":59", so the end minute is counted
            // in full. For example, day 2024-03-15 from 08:30 to 09:00 gives "2024-03-15 08:30:00"
            // to "2024-03-15 09:00:59".
            mQuestStartTime = mDateSelected + " " + startTimeText.getText().toString() + ":00";
            mQuestEndTime = mDateSelected + " " + endTimeText.getText().toString() + ":59";
            final Intent intent = new Intent();
            intent.putExtra("mQuestStartTime", mQuestStartTime);
            intent.putExtra("mQuestEndTime", mQuestEndTime);
            intent.putExtra("mDateSelected", mDateSelected);
            intent.putExtra("mCalendarEndDay", mCalendarEndDay);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Creates the seven-column grid, one column per weekday, which CalendarView fills with header,
     * blank and day cells.
     */
    private void addGridView() {
        WindowManager manager = this.getWindowManager();
        Display mDisplay = manager.getDefaultDisplay();
        int width = mDisplay.getWidth();
        int height = mDisplay.getHeight();


        gridView = new GridView(this);


        gridView.setNumColumns(7);
        gridView.setBackgroundResource(R.color.white);


    }

    /**
     * Checks that the start time is not after the end time and a date is selected.
     *
     * @return
     */
    public boolean checkIsValidTime() {
        // Assumes both texts are "HH:mm"; any other text makes the split index or parseInt throw.
        boolean result = true;
        String start_time = startTimeText.getText().toString();
        String end_time = endTimeText.getText().toString();
        String temp[] = start_time.split(":");
        String temp2[] = end_time.split(":");
        int startHour = Integer.parseInt(temp[0]);
        int endHour = Integer.parseInt(temp2[0]);
        int startMin = Integer.parseInt(temp[1]);
        int endMin = Integer.parseInt(temp2[1]);
        // Compares hours first and minutes only when the hours are equal, so an equal start and
        // end are accepted.
        if (startHour > endHour) {
            result = false;
            ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.time_valid),
                    ToastUtil.Position.TOP);
        }
        if (startHour == endHour) {
            if (startMin > endMin) {
                result = false;
                ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.time_valid),
                        ToastUtil.Position.TOP);
            }
        }
        // Checked even when the times already failed, so up to two toasts can appear.
        if (mDateSelected == null) {
            result = false;
            ToastUtil.showInfoToast(getApplicationContext(), getString(R.string.date_valid),
                    ToastUtil.Position.TOP);
        }

        return result;
    }

    /**
     * Initializes the start and end time pickers with the given times.
     */
    public void initCurTime(String start, String end) {

        Date curStarDate = Common.parseStringToDate(start, "yyyy-MM-dd HH:mm");
        Date curEndDate = Common.parseStringToDate(end,  "yyyy-MM-dd HH:mm");
        startTimeText.setText(Common.formatDateToString(curStarDate, "HH:mm"));
        endTimeText.setText(Common.formatDateToString(curEndDate, "HH:mm"));
        startTimePicker.setTime(curStarDate);
        endTimePicker.setTime(curEndDate);
    }

    /**
     * Resets the range to the whole day, from 00:00 to 23:59. A new day tap calls this, so a range
     * picked for an earlier day is not carried over.
     */
    public void resetTime() {

        String curTimeStr = "00:00";
        String curEndTimeStr = "23:59";


        Date curTime = Common.parseStringToDate(curTimeStr, "HH:mm");
        Date curEndTime = Common.parseStringToDate(curEndTimeStr, "HH:mm");
        startTimePicker.setTime(curTime);
        endTimePicker.setTime(curEndTime);

        startTimeText.setText("00:00");
        endTimeText.setText("23:59");
    }


    /**
     * Called from parseResponse with the server's current date and its list of days that have
     * data. A null or empty list leaves requestStrings empty, so no day is marked. Entries are
     * cast to String, and a non-string entry throws.
     */
    public void update(String day,
                       Vector<Object> result) {
        requestStrings = new ArrayList<String>();
        mCalendarEndDay = day;
        if (result != null && result.size() > 0) {
            for (int i = 0, len = result.size(); i < len; i++) {
                requestStrings.add((String) result.elementAt(i));
            }
        }
    }

    /**
     * Grid adapter whose list holds seven weekday headers, then blank cells for alignment, then
     * the 30 days from oldest to newest. It is an inner class and writes the activity's title view
     * and mDateSelected directly.
     */
    public class CalendarView extends BaseAdapter {
        private final String TAG = "CalendarView";
        private String mSetDateString;
        private ArrayList<MarkDate> dayNumber = null;
        private Context context;
        private Resources res = null;
        private TextView mView = null;
        private TextView curDayView = null;

        public CalendarView() {
        }

        /**
         * Fills dayNumber after the seven headers already added by the constructor, so call it
         * once per adapter. Day i lies i calendar days before the given date; for 2024-03-30,
         * i = 0 to 29 covers March 30 back to March 1.
         */
        public void time(String date) {
            SimpleDateFormat dateF = new SimpleDateFormat("yyyy-MM-dd");
            Date d = null;
            try {
                d = dateF.parse(date);
                int week = 0;

                // The 30 days ending at the given date, newest first
                for (int i = 0; i < 30; i++) {
                    String div = "";
                    MarkDate markDate = new MarkDate();


                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    cal.add(Calendar.DAY_OF_MONTH, -i);
                    Date curDate = cal.getTime();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    String curTime = df.format(curDate);
                    String temp[] = curTime.split("-");
                    div = temp[2];

                    markDate.setDay(div);
                    markDate.setDate(curTime);

                    if (requestStrings != null && requestStrings.contains(curTime))
                        markDate.setMark(true);

                    dayNumber.add(markDate);
                    // After the loop this holds the oldest day, whose weekday decides the leading
                    // blanks.
                    mSetDateString = curTime;
                }
                int year = Integer.parseInt(mSetDateString.split("-")[0]);
                int month = Integer.parseInt(mSetDateString.split("-")[1]);
                int day = Integer.parseInt(mSetDateString.split("-")[2]);
                int index = suan(year, month, day);
                // suan returns 0 for Monday up to 6 for Sunday, while the header starts with
                // Sunday. A Sunday therefore needs no blanks, and weekday k needs k + 1 blanks.
                // For example, 2024-03-01 gives 4 (Friday), so blanks fill positions 7 to 11 and
                // March 1 lands at 12, in the Friday column.
                if (index != 6) {
                    // Blank cells to align the first day with its weekday column
                    for (int i = 0; i < index + 1; i++) {
                        MarkDate markDate = new MarkDate();
                        markDate.setDay("");
                        markDate.setMark(false);

                        // Each blank goes right after the headers; their order does not matter,
                        // since they are all empty.
                        dayNumber.add(i + 7, markDate);
                    }
                    // The days were added newest first; this reverses only the day cells so the
                    // grid reads oldest to newest. The title then spans the first day cell to the
                    // last.
                    Collections.reverse(dayNumber.subList(index + 7 + 1, dayNumber.size()));
                    mCanlenderTitle.setText(dayNumber.get(index + 7 + 1).getDate() + " " + getString(R.string.zhi) + " " + dayNumber.get(dayNumber.size() - 1).getDate());
                } else {

                    Collections.reverse(dayNumber.subList(7, dayNumber.size()));
                    mCanlenderTitle.setText(dayNumber.get(7).getDate() + " " + getString(R.string.zhi) + " " + dayNumber.get(dayNumber.size() - 1).getDate());

                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds the seven weekday labels from Sunday to Saturday as positions 0 to 6; time appends
         * the rest.
         */
        public CalendarView(Context context, Resources rs) {
            this();
            this.context = context;
            res = rs;
            dayNumber = new ArrayList<MarkDate>();
            MarkDate markDate = new MarkDate();
            markDate.setDay(getString(R.string.sunday));
            dayNumber.add(markDate);
            MarkDate markDate_2 = new MarkDate();
            markDate_2.setDay(getString(R.string.monday));
            dayNumber.add(markDate_2);
            MarkDate markDate_3 = new MarkDate();
            markDate_3.setDay(getString(R.string.tuesday));
            dayNumber.add(markDate_3);
            MarkDate markDate_4 = new MarkDate();
            markDate_4.setDay(getString(R.string.wednesday));
            dayNumber.add(markDate_4);
            MarkDate markDate_5 = new MarkDate();
            markDate_5.setDay(getString(R.string.thursday));
            dayNumber.add(markDate_5);
            MarkDate markDate_6 = new MarkDate();
            markDate_6.setDay(getString(R.string.friday));
            dayNumber.add(markDate_6);
            MarkDate markDate_7 = new MarkDate();
            markDate_7.setDay(getString(R.string.saturday));
            dayNumber.add(markDate_7);
        }

        @Override
        public int getCount() {
            return dayNumber.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the MarkDate; getView reads dayNumber directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_track_calendar, null);
            }
            TextView textView = null;
            textView = (TextView) convertView.findViewById(R.id.tvtext);
            final MarkDate markDate = dayNumber.get(position);

            String d = markDate.getDay();
            textView.setText(d);
            // The first seven cells are headers. Each later cell is coloured by whether the server
            // listed that day.
            if (position < 7) {
                textView.setTextColor(getResources().getColor(R.color.secondary_text));
            } else {
                if (markDate.isMark()) {
                    textView.setTextColor(getResources().getColor(R.color.text));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.disable_text));
                }
            }
            // Highlights the day of the stored ShowMap start time (its first 10 characters,
            // "yyyy-MM-dd") and selects it, so a previously shown day stays selected. It is
            // skipped once another day is selected.
            if (ShowMap.getShowMap() != null && ShowMap.getShowMap().getStartTime() != null && ShowMap.getShowMap().getStartTime().length() >= 10) {
                String mStartTime = ShowMap.getShowMap().getStartTime().substring(0, 10);
                if (markDate.getDate() != null && markDate.getDate().equals(mStartTime)
                        && (mDateSelected == null || mDateSelected.equals(mStartTime))) {
                    textView.setBackgroundColor(getResources().getColor(R.color.cg_blue));
                    textView.setTextColor(getResources().getColor(R.color.white));

                    mDateSelected = markDate.getDate();

                    mView = textView;
                }
            }


            textView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent arg1) {
                    // Only marked days can be chosen; blank cells and days without data show a
                    // toast instead.
                    if (markDate.isMark()) {
                        if (mView != null) {
                            // Clears the previous highlight, because only one cell may look
                            // selected.
                            mView.setBackgroundColor(getResources().getColor(R.color.white));
                            mView.setTextColor(getResources().getColor(R.color.text));
                        }

                        mDateSelected = markDate.getDate();


                        mView = (TextView) view;
                        mView.setBackgroundColor(getResources().getColor(R.color.cg_blue));
                        mView.setTextColor(res.getColor(R.color.white));

                        resetTime();
                    } else {

                        ToastUtil.showInfoToast(context, res.getString(R.string.have_no_locus_day), ToastUtil.Position.TOP);
                    }
                    // Returning false leaves the touch unconsumed, so the grid still gets it.
                    return false;
                }
            });

            return convertView;
        }

        /**
         * Makes the whole text bold and scales it by i; for example, 1.5 shows it at 150% of its
         * size.
         */
        public void changeTxtStyle(TextView tv, float i) {
            String text = tv.getText().toString();
            SpannableString sp2 = new SpannableString(text);


            sp2.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp2.setSpan(new RelativeSizeSpan(i), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tv.setText(sp2);
        }

        // Weekday index of the given date; January and February count as months 13 and 14 of the previous year
        private int suan(int y, int m, int d) {
            if (m == 1) {
                m = 13;
                y--;
            }
            if (m == 2) {
                m = 14;
                y--;
            }
            // Gives 0 for Monday through 6 for Sunday. For example, 2024-01-01 becomes m = 13 and
            // y = 2023: 1 + 26 + 8 + 2023 + 505 - 20 + 5 = 2548, and 2548 % 7 = 0, Monday.
            int xingqi = (d + 2 * m + 3 * (m + 1) / 5 + y + y / 4 - y / 100 + y / 400) % 7;

            return xingqi;
        }
    }

    /**
     * Shows an indeterminate, cancelable progress dialog and keeps it so cancelDialog can close
     * it.
     */
    void dialog(String message) {
        mProgressDialog = new MaterialDialog.Builder(DatePickActivity.this)
                .content(message)
                .progress(true, 0)
                .cancelable(true)
                .show();
    }

    void cancelDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            // Clearing the field makes a second cancelDialog call do nothing.
            mProgressDialog = null;
        }
    }

}
