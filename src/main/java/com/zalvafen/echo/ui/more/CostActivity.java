/*
 * Fetches the available package types through the shared request manager and draws one row per
 * type into a vertical container. onCreate makes this activity's handler the manager's result
 * handler before calling loadTcTypes(false), so the reply comes back as a message whose what code
 * decides whether to draw the list, show an error toast or clear the rows. showCostList sorts each
 * TCTypeInfo by its SMS count and call minutes, and only the first row of each kind gets the
 * layout that carries a section name.
 */
package com.zalvafen.echo.ui.more;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.echo.EchoRequestManager;
import com.zalvafen.echo.MyApplication;
import com.zalvafen.echo.R;
import com.zalvafen.echo.ui.account.utils.TCTypeInfo;
import com.zalvafen.echo.util.DialogUtil;

import java.util.ArrayList;

public class CostActivity extends Activity implements OnClickListener {

    private MoreActivity moreActivity;
    private Context context;
    private View rootView;

    private LinearLayout costContainer;

    private ImageButton backButton;

    private MyApplication app;

    private EchoRequestManager dataClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_layout);
        initViews();
        app = (MyApplication) this.getApplication();
        app.addActivity(this);
        dataClient = app.getSyncManager();
        // The handler is set before loadTcTypes is called, so the reply to that request reaches
        // this screen's handleMessage.
        dataClient.setResultHandler(handler);
        dataClient.loadTcTypes(false);
    }

    public void initViews() {
        context = this;

        costContainer = (LinearLayout) findViewById(R.id.cost_ll);

        backButton = (ImageButton) findViewById(R.id.cost_back);
        // descText is declared further down but assigned here, so showCostList works only after
        // initViews has run.
        descText = (TextView) findViewById(R.id.text_packageDesc);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cost_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    private TextView descText;

    /**
     * Renders content as HTML in the description and then rebuilds the container from nothing. A
     * row with both counts other than "0" is a combined package, a row with SMS count "0" is
     * voice, and any other row is SMS. For example, types [combined, voice, combined] give a
     * titled combined row, a titled voice row, then an untitled combined row.
     */
    public void showCostList(ArrayList<TCTypeInfo> results, String content) {
        descText.setText(Html.fromHtml(content));
        // Old rows are removed first, so a second load replaces the list instead of appending
        // duplicate rows.
        costContainer.removeAllViews();
        if (results != null && results.size() > 0) {
            TCTypeInfo info;
            // Each counter records how many rows of its kind have been drawn, so only the first of
            // each kind uses a titled layout.
            int smsTitle = 0;
            int voiceTitle = 0;
            int packageTitle = 0;
            for (int i = 0; i < results.size(); i++) {
                info = results.get(i);
                View cost;
                // The test compares the strings with "0", so a value such as "" or "00" counts as
                // non-zero here.
                if (!info.getSmsCounts().equals("0")
                        && !info.getCallMinutes().equals("0")) {
                    ++packageTitle;
                    if (packageTitle > 1) {
                        cost = LayoutInflater.from(context).inflate(
                                R.layout.cost_item_notitle_layout, null);
                    } else {
                        cost = LayoutInflater.from(context).inflate(
                                R.layout.cost_item_layout, null);
                        ((TextView) cost.findViewWithTag("tcname"))
                                .setText("促销套餐");
                    }
                    ((TextView) cost.findViewWithTag("count")).setText(info
                            .getSmsCounts() + "条");
                    ((TextView) cost.findViewWithTag("long")).setText(info
                            .getCallMinutes() + "分钟");

                } else if (info.getSmsCounts().equals("0")) {
                    ++voiceTitle;
                    if (voiceTitle > 1) {
                        cost = LayoutInflater.from(context).inflate(
                                R.layout.cost_sms_notitle_layout, null);
                        ((TextView) cost.findViewWithTag("long")).setText(info
                                .getCallMinutes() + "分钟");
                    } else {
                        cost = LayoutInflater.from(context).inflate(
                                R.layout.cost_sms_layout, null);
                        ((TextView) cost.findViewWithTag("tcname"))
                                .setText("语音套餐");
                        TextView title = ((TextView) cost
                                .findViewWithTag("title_name"));
                        TextView long1 = ((TextView) cost.findViewWithTag("long"));
                        long1.setText(info.getCallMinutes() + "分钟");
                        title.setText("通话时长");
                    }
                } else {
                    ++smsTitle;
                    if (smsTitle > 1) {
                        cost = LayoutInflater.from(context).inflate(
                                R.layout.cost_sms_notitle_layout, null);
                        ((TextView) cost.findViewWithTag("long")).setText(info
                                .getSmsCounts() + "条");
                    } else {
                        cost = LayoutInflater.from(context).inflate(
                                R.layout.cost_sms_layout, null);
                        ((TextView) cost.findViewWithTag("tcname"))
                                .setText("短信套餐");
                        TextView title = ((TextView) cost
                                .findViewWithTag("title_name"));
                        ((TextView) cost.findViewWithTag("long")).setText(info
                                .getSmsCounts() + "条");
                        title.setText("短信条数");
                    }

                }

                // Every layout variant has to supply views tagged money and date, because these
                // lookups run for all three kinds of row.
                TextView money = (TextView) cost.findViewWithTag("money");
                TextView date = (TextView) cost.findViewWithTag("date");
                String day = info.getEffective();
                // A null or empty effective period still shows as "0" with the day suffix, so the
                // field is never blank.
                if (!TextUtils.isEmpty(day)) {
                    date.setText(day + "日");
                } else {
                    date.setText("0日");
                }

                String price = info.getPrice();
                // A null or empty price shows a fixed unknown label instead of a number.
                if (!TextUtils.isEmpty(price)) {
                    money.setText(price + "元");
                } else {
                    money.setText("未知");
                }
                costContainer.addView(cost);

            }
        }
        costContainer.invalidate();
    }

    public void clearCostList() {
        costContainer.removeAllViews();
    }

    /**
     * A Handler built with no looper argument binds to the thread that creates it, here the UI
     * thread building the activity, so handleMessage runs there and may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A success reply carries the list under "TC" and an HTML note under
                // "fareComment"; if the note is missing the rows are cleared even when the list is
                // present.
                case 1059:
                    ArrayList<TCTypeInfo> results = msg.getData()
                            .getParcelableArrayList("TC");
                    String content = msg.getData().getString("fareComment");
                    if (content != null) {
                        showCostList(results, content);
                    } else {
                        clearCostList();
                    }
                    break;
                // msg.obj is expected to hold the error text; toString is called on it directly,
                // then the rows are cleared.
                case 1058:
                    DialogUtil.showToast(context, msg.obj.toString(),
                            Toast.LENGTH_SHORT);
                    clearCostList();

                    break;
                // This code shows a fixed timeout toast and empties the list.
                case 1061:
                    DialogUtil.showToast(context, "请求超时或服务异常，请稍侯重试!",
                            Toast.LENGTH_SHORT);
                    clearCostList();
                    break;
                default:
                    break;
            }
        }

    };
}
