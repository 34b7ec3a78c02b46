/*
 * Shows a dialog with one wheel listing consecutive calendar days, each labelled with its date and
 * weekday, and reports the confirmed day as epoch milliseconds through a callback. initTime must
 * run before the dialog is shown, because onCreate builds the day list from startTime and dateRang
 * and places the wheel on the day of defaultTime. The wheel's change listener keeps the chosen
 * label in selectDate and enlarges it. The confirm button turns that label back into local
 * midnight of that day, or sends defaultTime if the wheel never changed.
 */
package com.dralabex.map.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralabex.map.wheelview.adaters.AbstractWheelTextAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateSelectDialog extends Dialog {

    TextView pickupDropoffCancel;
    TextView pickupDropoffSure;
    WheelView pickupDropoffDate;
    RelativeLayout pickupWheelRelaLayout;
    WheelView dropoffDate;
    RelativeLayout dropoffWheelRelaLayout;
    LinearLayout pickupWheelLayout;
    TextView tvTitle;


    /**
     * Labels shown on the wheel, one per day; index i is the day of startTime plus i days.
     */
    private ArrayList<String> arry_dates = new ArrayList<>();
    private CalendarTextAdapter dateAdapter;
    private int maxTextSize = 22;
    private int minTextSize = 14;
    private int dateRang;      //日期滚动的范围（天数）
    private Context context;
    private final String mTitle;

    private long startTime;    //开始时间
    private long endTime;      //结束时间
    private long defaultTime;  //默认时间
    private String selectDate;   //选中的日期
    private String selectDateString;

    /**
     * Weekday name resources, Sunday first, indexed by Calendar.DAY_OF_WEEK minus one.
     */
    private static int[] weekDays = {R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};


    /**
     * 初始化时间应在显示之前调用 initTime
     */
    public DateSelectDialog(Context context, String title) {
        super(context, R.style.ShareDialog);
        this.context = context;
        mTitle = title;
    }

    /**
     *
     * @param startLong  可选的最小时间
     * @param endLong  可选的最大时间
     * @param defaultLong  默认选中的时间
     * 注释:时间均为long类型
     */
    public void initTime(long startLong, long endLong, long defaultLong){
        startTime = startLong;
        endTime = endLong;
        defaultTime = defaultLong;
        // Calendar days from the day of startTime through the day of endTime, both included. The
        // list starts on the day of startTime.
        dateRang = getApartDays(startLong, endLong) + 1;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pickup_dropoff);
        // Order matters: views must be found before bindView uses them, and initDateList must fill
        // arry_dates before bindView builds the adapter over it and moves the wheel to the default
        // day.
        initViews();
        initDateList();
        bindView();
        initListener();
    }

    private void initViews(){
        pickupDropoffCancel = (TextView) findViewById(R.id.pickup_dropoff_cancel);
        pickupDropoffSure = (TextView) findViewById(R.id.pickup_dropoff_sure);
        pickupDropoffDate = (WheelView) findViewById(R.id.pickup_dropoff_date);
        pickupWheelRelaLayout = (RelativeLayout) findViewById(R.id.pickup_wheel_relaLayout);
        dropoffDate = (WheelView) findViewById(R.id.dropoff_date);
        dropoffWheelRelaLayout = (RelativeLayout) findViewById(R.id.dropoff_wheel_relaLayout);
        pickupWheelLayout = (LinearLayout) findViewById(R.id.pickup_wheel_layout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);


        // Both buttons share onClick, which tells them apart by view id.
        pickupDropoffCancel.setOnClickListener(this::onClick);
        pickupDropoffSure.setOnClickListener(this::onClick);
    }

    private void initListener() {
        pickupDropoffDate.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The label is read from the wheel's current item; selectDate stays null until the
                // wheel first changes, which onClick treats as keeping defaultTime.
                selectDate = (String) dateAdapter.getItemText(wheel.getCurrentItem());
                setTextViewSize(selectDate, dateAdapter);
            }
        });
    }

    /**
     * 设置字体大小
     *
     * @param curriteItemText
     * @param adapter
     */
    public void setTextViewSize(String curriteItemText, CalendarTextAdapter adapter) {
        // Views are matched by their text, not by index: a view showing the given label gets the
        // large size and every other view gets the small one.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        TextView textvew;
        for (int i = 0; i < size; i++) {
            textvew = (TextView) arrayList.get(i);
            if (curriteItemText.equals(textvew.getText().toString())) {
                textvew.setTextSize(maxTextSize);
            } else {
                textvew.setTextSize(minTextSize);
            }
        }
    }

    private void bindView() {
        // currentYear holds the wheel index of the default day, the whole-day offset of
        // defaultTime from startTime; e.g. a start on the 1st and a default on the 4th give 3, the
        // fourth label.
        int currentYear = getApartDays(getStartTime(), getDefaultTime());
        dateAdapter = new CalendarTextAdapter(context, arry_dates, currentYear, maxTextSize, minTextSize);
        pickupDropoffDate.setVisibleItems(5);
        pickupDropoffDate.setViewAdapter(dateAdapter);
        pickupDropoffDate.setCurrentItem(currentYear);

        tvTitle.setText(mTitle);
    }

    /**
     * 获取2个long之间隔了多少天
     * @param start
     * @param end
     * @return
     */
    private int getApartDays(long start, long end) {

        // Each timestamp is reduced to its local date as text and parsed back to local midnight,
        // so the time of day is dropped; e.g. 22:00 on one day and 01:00 two days later give 2,
        // though only 27 hours apart.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //通过long值得到对应的日期
        Calendar startC = Calendar.getInstance();
        startC.setTimeInMillis(start);
        int year1 = startC.get(Calendar.YEAR);
        int month1 = startC.get(Calendar.MONTH)+1;
        int date1 = startC.get(Calendar.DAY_OF_MONTH);
        // Month is the zero-based Calendar.MONTH plus one, without zero padding; SimpleDateFormat
        // still reads single-digit numeric fields when parsing.
        String stertDate = year1 + "-" +month1 + "-" + date1;

        Calendar endC = Calendar.getInstance();
        endC.setTimeInMillis(end);
        int year2 = endC.get(Calendar.YEAR);
        int month2 = endC.get(Calendar.MONTH)+1;
        int date2 = endC.get(Calendar.DAY_OF_MONTH);
        String endDate = year2 + "-" +month2 + "-" + date2;

        //通过日期得到Date
        Date StartDate = null;
        Date EndDate = null;
        try {
            StartDate = simpleDateFormat.parse(stertDate);
            EndDate = simpleDateFormat.parse(endDate);
            // Rounded division of the millisecond difference between the two midnights, so days of
            // 23 or 25 hours still count as one.
            return (int) Math.round((EndDate.getTime() - StartDate.getTime()) / (1000.0 * 60 * 60 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // -1 is returned only when a date string fails to parse.
        return -1;
    }

    private void initDateList() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Adds dateRang labels; adding to DAY_OF_MONTH rolls over month and year ends, so 31
        // January is followed by 1 February.
        for (int i = 0; i < dateRang; i++) {
            arry_dates.add(getDate(calendar));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * 根据日期得到带星期的日期字符串
     *
     * @return
     */
    public String getDate(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String weekDay = getWeekDayFromNum(calendar.get(Calendar.DAY_OF_WEEK));
        // The R.string.date format receives year, one-based month, day and weekday name, in that
        // order.
        return String.format(context.getString(R.string.date), year, month, day, weekDay);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDefaultTime() {
        return defaultTime;
    }

    public void setDefaultTime(long defaultTime) {
        this.defaultTime = defaultTime;
    }

    public String getWeekDayFromNum(int num) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so num - 1 picks the matching
        // weekDays entry.
        return context.getResources().getString(weekDays[num -1]);
    }

    /**
     * 日期选择dialog的回调接口
     */
    private CallBackDateListeren callBackDateListeren;

    public interface CallBackDateListeren{
        public void callBackDate(long date);
    }

    public void setCallBackDateListeren(CallBackDateListeren callBackDateListeren) {
        this.callBackDateListeren = callBackDateListeren;
    }

    public void onClick(View v) {
        int vId = v.getId();
        // Cancel dismisses; confirm reports a date but does not dismiss the dialog itself.
        if (vId == R.id.pickup_dropoff_cancel) {
            dismiss();
        } else if (vId == R.id.pickup_dropoff_sure) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            //通过选中的日期字符串得到对应的long值
            long dateTime = 0;
            if (selectDate != null && selectDate.length() > 0){
                try {
                    // The label is cut before the character that precedes 周, then 年 and 月 become
                    // hyphens and 日 a space, leaving text the yyyy-MM-dd parser reads as local
                    // midnight of the chosen day.
                    int index = selectDate.indexOf("周");
                    if (index != -1) {
                        selectDateString =
                                selectDate.substring(0,index-1).replace("年", "-").replace("月", "-").replace("日", " ");
                    }
                    Date date = simpleDateFormat.parse(selectDateString);
                    dateTime = date.getTime();
                } catch (ParseException e) {
                    // On a parse failure dateTime stays 0, and that 0 is still passed to the
                    // callback.
                    e.printStackTrace();
                }
            } else {
                // With no wheel change, defaultTime is reported as given, time of day included,
                // unlike parsed labels, which are midnight.
                dateTime = defaultTime;
            }

            // Without a registered callback, confirming has no effect.
            if (callBackDateListeren != null) {
                callBackDateListeren.callBackDate(dateTime);
            }
        }
    }

    /**
     * 日历控件适配器
     */
    private class CalendarTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;
        private String selectString;

        /**
         * Hands the item layout, the default index and both text sizes to the base adapter, and
         * names tempValue as the view that shows each label.
         */
        protected CalendarTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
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
            // Labels come straight from the shared list, so onChanged and setTextViewSize compare
            // the same strings.
            return list.get(index);
        }

        public void setSelectString(String selectString) {
            this.selectString = selectString;
        }

        public String getSelectString() {
            return selectString;
        }

    }

}
