/*
 * Shows the call records of one selected month in a list, fetched 15 rows at a time from a content
 * provider through an AsyncQueryHandler. The month lives in PrefsStore as an unpadded "year-month"
 * string; loadRecords parses it and queryRecords turns it into a millisecond range plus a
 * limit/offset clause. onQueryComplete fills the records list that the SimpleAdapter shares, sets
 * the offset for the next page and switches the footer between spinner and end tip. A refresh
 * restarts at offset 0 and replaces the list, while scrolling idle onto the footer appends the
 * next page. The sync manager reports through uiHandler, and one of its messages triggers a
 * refresh.
 */
package com.zalvafen.echo.ui.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.database.EchoDatabaseContract;
import com.zalvafen.echo.ui.account.utils.DateUtils;
import com.zalvafen.echo.ui.custom.view.DatePicker;
import com.zalvafen.echo.util.DialogUtil;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PrefsStore;
import com.zalvafen.echo.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @Description 通话记录页面
 */
public class CallRecordActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener
{
    protected final String TAG = CallRecordActivity.class.getName();
    /**
     * Month chosen in the picker, stored 1-based; 0 means nothing chosen yet, so the dialog falls
     * back to the calendar field's current month.
     */
    protected int selectedMonth;
    protected int selectedYear;
    
    private Context context;
    private ImageButton backButton;
    private RelativeLayout datePickerLayout;
    /**
     * Captured when the activity is created and used only as the picker's default year and month.
     */
    Calendar calendar = Calendar.getInstance();
    
    /**
     * 页面一次加载15条记录，不够了继续下一页
     */
    private View loadMoreView;
    private TextView loadTipView;
    private ProgressBar loadProgressBar;
    
    private static final int PAGE_SIZE = 15;
    private TextView emptyView;
    private ListView listView;
    private TextView timeSelectText;
    
    private MyApplication application;
    private EchoRequestManager historyController;
    private ContentResolver contentResolver;
    private CallRecordQueryHandler queryHandler;
    private SimpleAdapter adapter;
    /**
     * Backing list handed to the SimpleAdapter; it is cleared and appended in place, so the
     * adapter only needs notifyDataSetChanged rather than a new list.
     */
    private ArrayList<Map<String, String>> records = new ArrayList<Map<String, String>>();
    private static byte[] EMPTY_BYTES = new byte[0];
    private final String pageName = "CallRecordPage";
    private PreferenceStore preferences;
    /**
     * LOAD_MORE and LOAD_REFRESH double as AsyncQueryHandler tokens, so onQueryComplete can tell
     * which kind of query finished.
     */
    private final int LOAD_MORE = 0;
    private final int LOAD_REFRESH = 1;//重置偏移量后刷新
    /**
     * Adapter position of the last visible row, footer included, updated on every scroll callback
     * and read when scrolling stops.
     */
    private int lastVisibleIndex = 0;//最后的可视项索引
    
    private int recordOffset = 0;//已加载的行数，作为下次查询的偏移量
    /**
     * Kept so a load-more query stays in the same month as the last refresh or first load.
     */
    private String lastQueryTime; //最后的查询时间
    private DatePicker datePicker;
    private int visibleItemCount;
    /**
     * Set when a bottom-of-list query starts and cleared first thing in onQueryComplete, so
     * repeated idle events at the footer do not queue duplicate pages.
     */
    private boolean loadingMore = false;//加载更多查询进行中
    
    /**
     * Synchronized on the activity, like setRefreshing, so reads and writes of the flag go through
     * the same lock.
     */
    private synchronized boolean isRefreshing()
    {
        return refreshing;
    }
    
    private synchronized void setRefreshing(boolean refreshing)
    {
        this.refreshing = refreshing;
    }
    
    /**
     * Starts true, so the very first result clears the list even though onCreate queries with the
     * LOAD_MORE token; any non-empty result sets it false.
     */
    private boolean refreshing = true;// 标志一次数据读取是刷新还是加载更多
    
    private ContentObserver contentObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_record_view);
        initViews();
        // initViews must run first because it creates the query handler, context and preferences
        // that loadRecords and queryRecords use.
        loadRecords(LOAD_MORE);//注意加载顺序，否则报空指针
        // Starts the sync manager's load; its results arrive as messages on uiHandler, registered
        // in initViews.
        historyController.loadTHRecords();
    }
    
    public void initViews()
    {
        context = this;
        application = (MyApplication)getApplication();
        application.addActivity(this);
        historyController = application.getSyncManager();
        // Routes the sync manager's results to this activity's uiHandler, which can trigger a
        // reload of the list.
        historyController.setResultHandler(uiHandler);
        preferences = new PreferenceStore(this);
        
        backButton = (ImageButton)findViewById(R.id.th_back);
        backButton.setOnClickListener(this);
        datePickerLayout = (RelativeLayout)findViewById(R.id.date_picker);
        datePickerLayout.setOnClickListener(this);
        timeSelectText = (TextView)findViewById(R.id.time_select_tv);
        Calendar cal = Calendar.getInstance();
        String calendarYear = new StringBuilder().append(cal.get(Calendar.YEAR)).toString();
        // Calendar.MONTH is zero-based, so 1 is added; the month is not zero-padded, e.g. index 2
        // is written as "3".
        String calendarMonth = new StringBuilder().append(cal.get(Calendar.MONTH) + 1).toString();
        timeSelectText.setText(new StringBuilder().append(calendarYear).append("-")
            .append(calendarMonth).toString());
        //设置选中日期，全局缓存
        PrefsStore.getInstance().setThyear(context,
            new StringBuilder().append(calendarYear).append("-").append(calendarMonth).toString());
        emptyView = (TextView)findViewById(android.R.id.empty);
        
        contentResolver = context.getContentResolver();
        queryHandler = new CallRecordQueryHandler(contentResolver);
        listView = (ListView)findViewById(R.id.lv_history);
        String[] from = {"call_time", "call_type", "call_long", "num_with"};
        int[] to = new int[] {R.id.call_time, R.id.call_type, R.id.call_long, R.id.num_with};
        adapter = new SimpleAdapter(context, records, R.layout.table_row, from, to);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadTipView = (TextView)loadMoreView.findViewById(R.id.load_tip);
        loadProgressBar = (ProgressBar)loadMoreView.findViewById(R.id.load_pb);
        // The footer is added before setAdapter, as ListView requires on older platform versions;
        // it also adds one position past the data, which onScrollStateChanged relies on.
        listView.addFooterView(loadMoreView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }
    
    /**
    * 读取缓存中选中月份的记录
    */
    protected void loadRecords(int queryType)
    {
        // Reads the "year-month" string that initViews or the date dialog stored; a value without
        // exactly one dash is logged and no query is made.
        String selectedTime = PrefsStore.getInstance().getThyear(context);
        String[] dateArr = selectedTime.split("-");
        if(dateArr.length != 2)
        {
            Logger2.log(TAG, "sp 中缓存的时间格式不正确!");
        }
        else
        {
            // The day is set to 1 and then year and month are replaced; queryRecords widens the
            // time to the whole month.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, Integer.parseInt(dateArr[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(dateArr[1]) - 1);
            // The month in the stored string is 1-based, hence the minus one; the millisecond
            // value passed on is only used to pick the year and month.
            queryRecords(queryType, String.valueOf(calendar.getTimeInMillis()));
        }
    }
    
    /**
     * 查询通话记录
     * @param queryType 查询类型，是刷新还是加载更多
     * @param queryTime 查询时间
     */
    private void queryRecords(int queryType, String queryTime)
    {
        lastQueryTime = queryTime;// 记录最后一次查询时间，加载更多使用
        String where = "date > ? AND date < ? ";
        String[] selectionArgs = new String[2];
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // An empty queryTime keeps the current instant, so the range becomes the current month.
        if(!TextUtils.isEmpty(queryTime))
            cal.setTimeInMillis(Long.valueOf(queryTime)); //当前月
        
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        // Lower bound is one millisecond before the first day of the month at 00:00:00.000, as the
        // where clause is strict (> and <), so a call at the month's first second counts.
        cal.set(year, month, 1, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        selectionArgs[0] = String.valueOf(cal.getTimeInMillis() - 1);
        int maxDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Upper bound is the month's last day at 23:59:59.999; getActualMaximum gives the right
        // last day per month, e.g. 29 for February in a leap year.
        cal.set(year, month, maxDayOfMonth, 23, 59, 59);
        cal.set(Calendar.MILLISECOND, 999);
        selectionArgs[1] = String.valueOf(cal.getTimeInMillis());
        
        StringBuffer dateOrder = new StringBuffer();
        dateOrder.append(" date ASC ");
        // The literal 1 matches LOAD_REFRESH; a refresh restarts paging from the first row.
        if(queryType == 1)
        {
            recordOffset = 0;//刷新则将偏移量重置
        }
        // Paging is done by appending LIMIT and OFFSET to the sort order string; after two full
        // pages recordOffset is 30, giving " date ASC limit 15 offset 30".
        dateOrder.append("limit ").append(PAGE_SIZE).append(" offset ").append(recordOffset); // 分页
        Logger2.log(TAG, "scrollAllCount = " + recordOffset);
        // The query type is passed as the token, so onQueryComplete can reset the refreshing flag
        // for refreshes.
        queryHandler.startQuery(queryType,
            null,
            EchoDatabaseContract.CallRecordColumns.contentUri,
            null,
            where,
            selectionArgs,
            dateOrder.toString());
    }
    
    /**
     * Runs the provider query off the main thread and delivers the cursor back on the thread that
     * created it, here the main thread, so views can be touched directly.
     */
    private class CallRecordQueryHandler extends AsyncQueryHandler
    {
        
        public CallRecordQueryHandler(ContentResolver cr)
        {
            super(cr);
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor)
        {
            super.onQueryComplete(token, cookie, cursor);
            // Cleared before anything else so the next scroll to the footer can load again, even
            // when the cursor is null.
            loadingMore = false;
            
            if(token == LOAD_REFRESH)
            { // 刷新
                setRefreshing(true);
            }
            if(cursor == null)
            {
                emptyView.setVisibility(View.VISIBLE);
            }
            else
            {
                try
                {
                    // An empty result means different things: on refresh the month has no calls
                    // and the list is emptied, otherwise paging reached the end and only the end
                    // tip is shown.
                    if(cursor.getCount() == 0)  // 找不到数据
                    {
                        if(isRefreshing()) // 刷新时无数据
                        {
                            records.clear();
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        else
                        { // 无更多数据，隐藏加载动画，并展示提示
                            loadProgressBar.setVisibility(View.INVISIBLE); // 隐藏加载状态动画
                            loadTipView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // A short page ends paging, e.g. 7 rows shows the tip; a full page of 15
                        // keeps the spinner as a cue to scroll for more, though the next query may
                        // still return nothing.
                        if(cursor.getCount() < PAGE_SIZE)
                        { // 返回数据不足以填充一页，算作加载完毕
                            loadProgressBar.setVisibility(View.INVISIBLE); // 隐藏加载状态动画
                            loadTipView.setVisibility(View.VISIBLE);
                        } //有一页数据时显示加载更多
                        else
                        {
                            loadProgressBar.setVisibility(View.VISIBLE); // 显示加载状态动画
                            loadTipView.setVisibility(View.INVISIBLE);
                        }
                        emptyView.setVisibility(View.GONE);
                        if(isRefreshing())
                        {
                            records.clear();
                        }
                        // From here on, results append to the list until a refresh token or the
                        // date dialog sets the flag again.
                        setRefreshing(false); // 之后的查询视为加载更多
                        cursor.move(-1);
                        while (cursor.moveToNext())
                        {
                            Map<String, String> tmp;
                            tmp = new HashMap<String, String>();
                            tmp.put("call_time", DateUtils.formatDateTime(cursor
                                .getString(cursor.getColumnIndex("date"))));
                            // A type column of "1" is shown as 主叫; every other value, including
                            // null, is shown as 被叫.
                            tmp.put("call_type", ("1".equals(cursor
                                .getString(cursor.getColumnIndex("type"))) ? "主叫"
                                : "被叫"));
                            tmp.put("call_long", cursor.getString(cursor
                                .getColumnIndex("long")));
                            tmp.put("num_with", cursor.getString(cursor
                                .getColumnIndex("phone")));
                            records.add(tmp);
                        }
                    }
                }
                finally
                {
                    if(cursor != null)
                    {
                        cursor.close();
                    }
                }
                // The next offset is the number of rows already shown, e.g. 15 then 30; it is not
                // updated when the cursor is null.
                recordOffset = records.size();// 下次从已加载的条数处继续
                adapter.notifyDataSetChanged();
            }
        }
        
    }
    
    /**
     * Sets the text of the empty-list view, which is shown when a refresh finds no rows.
     */
    public void showEmptyMessage(String message)
    {
        if(emptyView != null)
        {
            emptyView.setText(message);
        }
    }
    
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1007:
                    // Each message branch reads the "viceNumber" preference: the message text is
                    // shown only when it is non-empty, otherwise the empty view is blanked.
                    if(!TextUtils.isEmpty(preferences.getString("viceNumber", new String[] {""})))
                    {
                        showEmptyMessage("正在为您努力加载中，请稍侯...");
                    }
                    else
                    {
                        showEmptyMessage("");
                    }
                    break;
                case 1013:
                    if(!TextUtils.isEmpty(preferences.getString("viceNumber", new String[] {""})))
                    {
                        DialogUtil.showToast(context, msg.obj.toString(), Toast.LENGTH_SHORT);
                        showEmptyMessage(msg.obj.toString());
                    }
                    else
                    {
                        showEmptyMessage("");
                    }
                    break;
                case 1014:
                    DialogUtil.showToast(context, "请求超时或发生其它错误，请稍候重试!", Toast.LENGTH_SHORT);
                    break;
                case 1083:
                    // Reloads the stored month from offset 0, replacing the list with fresh rows.
                    loadRecords(LOAD_REFRESH);
                    break;
            }
        };
    };
    
    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.th_back:
                finish();
                break;
            case R.id.date_picker:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                LayoutInflater inflater = LayoutInflater.from(context);
                View datePickerView = inflater.inflate(R.layout.date_picker_lay, null);
                datePicker = (DatePicker)datePickerView.findViewById(R.id.dp_date);
                
                // The picker takes a zero-based month, so the stored 1-based selectedMonth is
                // reduced by one; the listener converts back by adding one.
                datePicker.init(selectedYear == 0 ? calendar.get(Calendar.YEAR) : selectedYear,
                    selectedMonth == 0 ? calendar.get(Calendar.MONTH) : selectedMonth - 1,
                    new DatePicker.OnDateChangedListener(){
                        
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear)
                        {
                            Logger2.log(TAG, "CallRecord->年" + year + "月" + monthOfYear);
                            selectedYear = year;
                            selectedMonth = monthOfYear + 1;
                        }
                    });
                
                // Defaults are filled in right after init so pressing confirm without moving the
                // picker still applies a valid year and month.
                if(selectedYear == 0)
                    selectedYear = calendar.get(Calendar.YEAR);
                if(selectedMonth == 0)
                    selectedMonth = calendar.get(Calendar.MONTH) + 1;
                builder.setView(datePickerView);
                builder.setTitle("请选择日期：");
                
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which)
                    {
                        Calendar calendar = Calendar.getInstance(Locale.CHINA);
                        if(selectedYear != 0 && selectedMonth != 0)
                        {
                            timeSelectText.setText(new StringBuilder().append(selectedYear).append("-").append(selectedMonth).toString());
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.YEAR, selectedYear);
                            calendar.set(Calendar.MONTH, selectedMonth - 1);
                            //设置选中日期，全局缓存
                            PrefsStore.getInstance().setThyear(context,
                                new StringBuilder().append(selectedYear).append("-").append(selectedMonth).toString());
                            historyController.loadTHRecords();
                        }
                        Logger2.log(TAG, "选择的时间毫秒数:" + String.valueOf(calendar.getTimeInMillis()));
                        // The flag is set before the query so the result replaces the list even if
                        // a load-more result arrives in between.
                        setRefreshing(true);
                        // The millisecond value only carries the year and month; queryRecords
                        // widens it to the full month and the LOAD_REFRESH token resets the offset
                        // to 0.
                        queryRecords(LOAD_REFRESH, String.valueOf(calendar.getTimeInMillis()));
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                    }
                });
                builder.show();
                break;
        }
    }
    
    /**
     * Builds the same unpadded "year-month" form the header text uses and compares it with that
     * text.
     */
    protected boolean isSelectedMonth(int year, int month)
    {
        return new StringBuilder().append(year).append("-").append(month).toString().equals(
            timeSelectText.getText());
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        Logger2.log(TAG, "firstVisibleItem =" + firstVisibleItem + " visibleItemCount=" + visibleItemCount
            + " totalItemCount=" + totalItemCount);
        this.visibleItemCount = visibleItemCount;
        // Position of the bottom visible row, e.g. first 8 with 8 visible gives 15.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        int itemsLastIndex = adapter.getCount() - 1;// 数据集最后一项的索引
        // The footer sits one position past the data, so with 15 records the footer is at position
        // 15 and a load is triggered when lastVisibleIndex reaches it.
        int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && lastVisibleIndex == lastIndex && !loadingMore)
        {
            Logger2.log(TAG, "列表底部触发!");
            loadingMore = true;
            // Uses the last query's time so the next page stays in the same month; the LOAD_MORE
            // token keeps the current offset.
            queryRecords(LOAD_MORE, lastQueryTime);
        }
    }
}
