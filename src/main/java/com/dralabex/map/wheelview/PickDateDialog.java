/*
 * Shows a dialog with three linked wheels for year, month and day and reports the chosen numbers
 * through OnSelectListener. Any setDateLimit and setDate calls must come before the dialog is
 * created. onCreate builds the year list from startYear to endYear, trims the month and day lists
 * in the limit years and months, and falls back to today when no date was set. The selection lives
 * in selectYear, selectMonth and selectDay. Changing the year rebuilds the month and day wheels,
 * and changing the month rebuilds the day wheel, each time snapping to the first entry. calDays
 * keeps day equal to the length of the selected month, which bounds the day list.
 */
package com.dralabex.map.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralabex.map.wheelview.adaters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class PickDateDialog extends Dialog implements View.OnClickListener {


    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;
    private View rootView;
    private View rootViewChild;

    private TextView confirmBtn, cancelBtn;
    //保存所有年,月,日的集合
    private ArrayList<Integer> array_years = new ArrayList<Integer>();
    private ArrayList<Integer> array_months = new ArrayList<Integer>();
    private ArrayList<Integer> array_days = new ArrayList<Integer>();

    private CalendarTextAdapter mYearAdapter;
    private CalendarTextAdapter mMonthAdapter;
    private CalendarTextAdapter mDaydapter;

    private int year;
    /**
     * Upper bound passed to initMonths; months 1 up to this are added before trimming.
     */
    private int month = 12;
    /**
     * Number of days in the month of the latest calDays call, used as the upper bound of the day
     * list.
     */
    private int day;
    private Context context;

    private int maxTextSize = 22;
    private int minTextSize = 14;

    /**
     * Set by setDate; if still false at creation, onCreate selects today's date.
     */
    private boolean issetdata = false;

    private OnSelectListener onSelectListener;
    private int startYear = 1950;   //默认可选最小年
    private int startMonth = 1;
    private int startDay = 1;
    private int endYear = 2025;      //默认可选最大年
    private int endMonth = 12;
    private int endDay = 31;

    private int selectYear; //选中的年
    private int selectMonth;
    private int selectDay;
    private PickDateDialog.OnCancelListener onCancelListener;

    /** 日期限制 **/
    private long startDate;
    /**
     * Raw limits in epoch milliseconds as given to setDateLimit; the wheels use the year, month
     * and day fields derived from them.
     */
    private long endDate;

    public PickDateDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pick_date);
        wvYear = (WheelView) findViewById(R.id.year_wv);
        wvMonth = (WheelView) findViewById(R.id.month_wv);
        wvDay = (WheelView) findViewById(R.id.day_wv);
        rootView = findViewById(R.id.root_view);
        rootViewChild = findViewById(R.id.child_root_view);
        confirmBtn = (TextView) findViewById(R.id.confirm_btn);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);

        // All four views report to onClick, but only the two button ids lead to an action there.
        rootView.setOnClickListener(this);
        rootViewChild.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        //如果没有初始化调用set方法，手工默认拿手机当前时间
        if (!issetdata){
            // setDate also runs calDays, so day already holds the length of today's month before
            // the lists are built.
            setDate(getCurYear(), getCurMonth(), getCurDay());
        }

        // 最小年到最大年
        year = endYear;   //开始初始化从最大年开始加载
        // Years run from startYear up to endYear, so the newest year is last.
        initYears(year);
        // getYearIndex computes selectYear - startYear, e.g. 2000 with startYear 1950 gives 50.
        // This matches array_years, which also starts at startYear.
        mYearAdapter = new CalendarTextAdapter(context, array_years, getYearIndex(selectYear), maxTextSize, minTextSize);
        wvYear.setVisibleItems(5);
        wvYear.setViewAdapter(mYearAdapter);
        wvYear.setCurrentItem(getYearIndex(selectYear));

        //init月份
        initMonths(month);
        // Months are looked up by value because initMonths may have trimmed the list in a limit
        // year; a month missing from the list yields -1.
        mMonthAdapter = new CalendarTextAdapter(context, array_months, getMonthIndex(selectMonth), maxTextSize, minTextSize);
        wvMonth.setVisibleItems(5);
        wvMonth.setViewAdapter(mMonthAdapter);
        wvMonth.setCurrentItem(getMonthIndex(selectMonth));
        //init日期
        calDays(selectYear, selectMonth);
        // day was set by calDays just above; initDays trims further when the selection is the
        // first or last limit month.
        initDays(day);
        mDaydapter = new CalendarTextAdapter(context, array_days, getDayIndex(selectDay), maxTextSize, minTextSize);
        wvDay.setVisibleItems(5);
        wvDay.setViewAdapter(mDaydapter);
        wvDay.setCurrentItem(getDayIndex(selectDay));

        //wheelview滚动监听
        wvYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The text is parsed back to an int because the adapter renders each year as its
                // decimal string.
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                selectYear = Integer.parseInt(currentText);
                setTextviewSize(currentText, mYearAdapter);

                //当年发生变化时，月也随之变化； 需要初始化各个月对应的每天集合
                initMonths(month);
                // A new adapter is built over the refilled month list, and month and day jump to
                // their first entries; e.g. with a start limit of 15 March 2020, picking 2020
                // selects March and day 15.
                mMonthAdapter = new CalendarTextAdapter(context, array_months, 0, maxTextSize, minTextSize);
                wvMonth.setVisibleItems(5);
                wvMonth.setViewAdapter(mMonthAdapter);
                wvMonth.setCurrentItem(0);  //选中第一行
                // The selection is read from the new list's first entry so it matches the wheel
                // position set above.
                selectMonth = array_months.get(0);

                //日初始化
                calDays(selectYear, selectMonth);
                initDays(day);
                mDaydapter = new CalendarTextAdapter(context, array_days, 0, maxTextSize, minTextSize);
                wvDay.setVisibleItems(5);
                wvDay.setViewAdapter(mDaydapter);
                wvDay.setCurrentItem(0);
                selectDay = array_days.get(0);
            }
        });

        //滚动监听
        wvYear.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When scrolling stops, the text sizes are reapplied for the year now selected.
                String currentText = (String) mYearAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mYearAdapter);
            }
        });

        //月变化监听
        wvMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                // Only the day wheel depends on the month, so the year selection is left as it is.
                selectMonth = Integer.parseInt(currentText);
                setTextviewSize(currentText, mMonthAdapter);

                //日初始化
                calDays(selectYear, selectMonth);
                // Days are rebuilt for the new month; e.g. February in a leap year gives 1 to 29.
                initDays(day);
                mDaydapter = new CalendarTextAdapter(context, array_days, 0, maxTextSize, minTextSize);
                wvDay.setVisibleItems(5);
                wvDay.setViewAdapter(mDaydapter);
                wvDay.setCurrentItem(0);
                selectDay = array_days.get(0);
            }
        });

        //月 滚动监听
        wvMonth.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mMonthAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mMonthAdapter);
            }
        });

        //日 变化监听
        wvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mDaydapter);
                // A day change touches no other wheel; only selectDay is updated.
                selectDay = Integer.parseInt(currentText);
            }
        });

        //日 滚动监听
        wvDay.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) mDaydapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, mDaydapter);
            }
        });
    }

    /**
     * 初始化 年
     *
     * @param year 最新年.
     */
    private void initYears(int year) {
        array_years.clear();
        // The list starts at startYear, which setDateLimit may set.
        int curYear = startYear;    //最小的年
        // The list ascends from startYear to the given year inclusive; e.g. 1950 to 2025 gives 76
        // entries.
        while (curYear <= year) {
            if(curYear >= startYear && year <= endYear) {
                array_years.add(curYear);
            }
            curYear++;
        }
    }

    /**
     * 初始化 月
     *
     * @param month 最大月.
     */
    private void initMonths(int month) {
        array_months.clear();
        int curMonth = 1;
        // All months from 1 to month go in first. Months before startMonth are then removed only
        // in startYear, and months after endMonth only in endYear, so both trims apply when the
        // two limit years are equal.
        while (curMonth <= month) {
            array_months.add(curMonth);
            curMonth++;
        }

        //边界值处理
        final Iterator<Integer> iterator = array_months.iterator();
        // Removal goes through the iterator, which lets the list shrink while it is walked.
        if (selectYear == startYear) {
            while (iterator.hasNext()) {
                if (iterator.next() < startMonth) {
                    iterator.remove();
                }
            }
        }
        final Iterator<Integer> iterator1 = array_months.iterator();
        if (selectYear == endYear) {
            while (iterator1.hasNext()) {
                if (iterator1.next() > endMonth) {
                    iterator1.remove();
                }
            }
        }
    }

    /**
     * 初始化 日
     *
     * @param day 最大日
     */
    private void initDays(int day) {
        array_days.clear();
        int curDay = 1;
        // Days 1 to day are added, then trimmed below startDay only in the start limit's year and
        // month, and above endDay only in the end limit's year and month.
        while (curDay <= day) {
            array_days.add(curDay);
            curDay++;
        }

        //边界值处理
        final Iterator<Integer> iterator = array_days.iterator();
        if (selectYear == startYear && selectMonth == startMonth) {
            while (iterator.hasNext()) {
                if (iterator.next() < startDay) {
                    iterator.remove();
                }
            }
        }
        final Iterator<Integer> iterator1 = array_days.iterator();
        if (selectYear == endYear && selectMonth == endMonth) {
            while (iterator1.hasNext()) {
                if (iterator1.next() > endDay) {
                    iterator1.remove();
                }
            }
        }
    }

    //        确定、取消按钮的点击事件
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.confirm_btn) {
            // With a listener set, confirming does not dismiss; the listener decides whether to
            // close.
            if (onSelectListener == null) {
                dismiss();
            } else {
                // Month is one-based, 1 for January.
                onSelectListener.onSelect(selectYear, selectMonth, selectDay);
            }
        } else if (vId == R.id.cancel_btn) {
            // Cancel likewise dismisses only when no cancel listener is set.
            if (onCancelListener == null)
                dismiss();
            else
                onCancelListener.onCancel(v);
        }
    }


    public void setTextviewSize(String curriteItemText, CalendarTextAdapter adapter) {
        // Views are matched by their text: the one showing the given number gets the large size
        // and every other view gets the small one.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        TextView textvew = null;
        for (int i = 0; i < size; i++) {
            textvew = (TextView) arrayList.get(i);
            if (curriteItemText.equals(textvew.getText().toString())) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }

    /**
     * 获取当前年
     *
     * @return
     */
    private int getCurYear() {
        // Calendar.getInstance reads the current time in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取当前月
     *
     * @return
     */
    private int getCurMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added to give 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 获取当前日
     *
     * @return
     */
    private int getCurDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 设置时间范围
     *
     * @param startTime
     * @param endTime
     */
    public void setDateLimit(long startTime, long endTime) {
        // onCreate builds its lists from the fields set here, so call this before the dialog is
        // first shown.
        this.startDate = startTime;
        this.endDate = endTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        startYear = calendar.get(Calendar.YEAR);
        // Each limit is split into year, one-based month and day in the default time zone; the
        // time of day is dropped.
        startMonth = calendar.get(Calendar.MONTH) + 1;
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(endTime);
        endYear = calendar1.get(Calendar.YEAR);
        endMonth = calendar1.get(Calendar.MONTH) + 1;
        endDay = calendar1.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * set default date
     *
     * @param timemills
     */
    public void setDate(long timemills) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timemills);
        // One is added to the zero-based month to match setDate(int, int, int), which expects 1 to
        // 12.
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * set default date
     *
     * @param year
     * @param month
     * @param day
     */
    public void setDate(int year, int month, int day) {
        selectYear = year;
        selectMonth = month;
        selectDay = day;
        // Marks the date as chosen so onCreate does not replace it with today.
        issetdata = true;
        // Precomputes day, the length of the chosen month, for the day list.
        calDays(year, month);
    }

    /**
     * 获取指定年的年份在列表中的index值
     *
     * @param year
     * @return
     */
    private int getYearIndex(int year) {
        int yearIndex = 0;
        // Counts positions from startYear; a year outside the range ends the loop and returns
        // endYear - startYear + 1, one past the last index.
        for (int i = this.startYear; i <= endYear; i++) {
            if (i == year) {
                return yearIndex;
            }
            yearIndex++;
        }
        return yearIndex;
    }

    /**
     * 获取指定月所在列表中index
     *
     * @param mmonth
     * @return
     */
    private int getMonthIndex(int mmonth) {
        // indexOf compares Integer values by equality and returns -1 when the month is not in the
        // list.
        return array_months.indexOf(mmonth);
    }

    /**
     * 获取day所在列表index
     *
     * @param day
     * @return
     */
    private int getDayIndex(int day) {
        return array_days.indexOf(day);
    }

    /**
     * 计算每个月多少天
     *
     * @param year
     * @param month
     */
    private void calDays(int year, int month) {
        // Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so 2000 and 2024 are
        // leap years and 1900 is not.
        boolean leayyear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        // A month outside 1 to 12 matches no case and leaves day unchanged.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                if (leayyear) {
                    day = 29;
                } else {
                    day = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
        }
    }


    /**
     * 日历控制适配器
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        /**
         * Values shown on the wheel; the dialog clears and refills this same list before each new
         * adapter is made.
         */
        ArrayList<Integer> list;

        protected CalendarTextAdapter(Context context, ArrayList<Integer> list, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_pick_wheelview, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with an empty string renders the number as plain decimal text, which
            // the change listeners parse back with Integer.parseInt.
            return list.get(index) + "";
        }

    }

    /**
     * 取消
     */
    public interface OnCancelListener {
        /**
         * Receives the clicked cancel view.
         */
        void onCancel(View view);
    }

    /**
     * 选择改变
     */
    public interface OnSelectListener {
        /**
         * Receives the selected year, one-based month and day.
         */
        void onSelect(int selectYear, int selectMonth, int selectDay);
    }


}
