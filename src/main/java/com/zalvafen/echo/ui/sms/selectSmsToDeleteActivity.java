package com.zalvafen.echo.ui.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.echo.R;
import com.zalvafen.echo.entity.SMSBean;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.WorkExecutor;
import com.zalvafen.echo.view.adapter.SmsListAdapter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick conversations, passed in as a JSON list of SMSBean under the "data" extra,
 * and deletes each picked conversation entirely. Selection state lives in SmsListAdapter2's static
 * selectedMap and editMode, so it is shared with the adapter.
 */
public class selectSmsToDeleteActivity extends Activity {

    private ListView listView;

    private SmsListAdapter2 listAdapter;

    private List<SMSBean> smsList = new ArrayList<SMSBean>();

    private List<SMSBean> selectedList = new ArrayList<SMSBean>();

    private ImageView checkImage;

    private PreferenceStore preferences;

    private TextView numberText;

    private int totalCount = 0;

    private ImageButton returnButton, doneButton;

    private ProgressDialog progressDialog;

    private Handler handler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_sms_to_delete);

        // Without the extra, smsList stays the empty list created with the field.
        if (getIntent().getStringExtra("data") != null) {
            String json = getIntent().getStringExtra("data");
            smsList = new Gson().fromJson(json, new TypeToken<List<SMSBean>>() {
            }.getType());
        }

        numberText = (TextView) findViewById(R.id.number);
        checkImage = (ImageView) findViewById(R.id.check);
        preferences = new PreferenceStore(this);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                SMSBean sms = (SMSBean) listAdapter.getItem(position);
                // Taps do nothing while selectedMap is empty.
                if (SmsListAdapter2.selectedMap.size() > 0) {
                    if (SmsListAdapter2.selectedMap.get(position)) {
                        SmsListAdapter2.selectedMap.put(position, false);
                        selectedList.remove(sms);
                        // Deselecting any item leaves all-selected mode and unchecks the
                        // select-all icon.
                        SmsListAdapter2.editMode = false;
                        updateCheckIcon(false);
                    } else {
                        SmsListAdapter2.selectedMap.put(position, true);
                        selectedList.add(sms);
                        // The select-all icon turns checked only once every item in smsList is
                        // selected.
                        totalCount = smsList.size();
                        if (selectedList.size() == totalCount) {
                            SmsListAdapter2.editMode = true;
                            updateCheckIcon(true);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
        initAdapter(smsList);
        returnButton = (ImageButton) findViewById(R.id.btn_return);
        doneButton = (ImageButton) findViewById(R.id.btn_done);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Created in onCreate, so it runs on the main thread. Worker threads post here: 0
        // refreshes the list, 1 checks the icon, 2 unchecks it, 3 closes the dialog, shows a toast
        // and finishes.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    listAdapter.notifyDataSetChanged();
                } else if (msg.what == 1) {
                    checkImage.setImageResource(R.drawable.cb_bg_checked);
                } else if (msg.what == 2) {
                    checkImage.setImageResource(R.drawable.cb_bg_unchecked);
                } else if (msg.what == 3) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(selectSmsToDeleteActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    selectSmsToDeleteActivity.this.finish();
                }
            }
        };

        checkImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Toggling is refused when the stored "smsCounts" is 0 or smaller than the current
                // selection. Integer.valueOf throws on non-numeric text.
                int smsCounts = Integer.valueOf(preferences.getString("smsCounts", "0"));
                if (smsCounts == 0 || smsCounts < selectedList.size()) {
                    Toast.makeText(selectSmsToDeleteActivity.this, "短信余量不足，请购买套餐后使用！", Toast.LENGTH_LONG).show();
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Toggles between selecting every item and clearing the selection.
                        if (!SmsListAdapter2.editMode) {
                            if (smsList != null) {
                                int size = smsList.size();
                                for (int i = 0; i < size; i++) {
                                    SmsListAdapter2.selectedMap.put(i, true);
                                    selectedList.add(smsList.get(i));
                                    handler.sendEmptyMessage(0);
                                }
                                // Rebuilt from smsList so each item appears once: with 2 of 5
                                // already picked the loop leaves 7 entries, and this resets the
                                // list to 5.
                                selectedList.clear();
                                selectedList.addAll(smsList);
                                SmsListAdapter2.editMode = true;
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            if (smsList != null) {
                                for (int i = 0; i < smsList.size(); i++) {
                                    SmsListAdapter2.selectedMap.put(i, false);
                                    selectedList.remove(smsList.get(i));
                                    handler.sendEmptyMessage(2);
                                }
                                SmsListAdapter2.editMode = false;
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Captured at click time; the delete loop runs exactly this many times.
                final int selectedCount = selectedList.size();
                if (selectedCount > 0) {
                    progressDialog = new ProgressDialog(selectSmsToDeleteActivity.this);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(selectedCount);
                    progressDialog.setTitle("提示");
                    progressDialog.setMessage("正在删除短信数据");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    WorkExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    for (int i = 0; i < selectedCount; i++) {
                                        String number = selectedList.get(i).getAddress();
                                        // deleteConversation only queues its work, so the progress
                                        // counts queued deletions, not finished ones. Code 3 is
                                        // posted 500 ms after the last one is queued.
                                        SmsDatabaseHelper.deleteConversation(selectSmsToDeleteActivity.this, number);
                                        progressDialog.setProgress(i + 1);
                                    }
                                    handler.sendEmptyMessageDelayed(3, 500);
                                }
                            }).start();
                        }
                    });
                } else {
                    // Done with nothing selected just closes the screen.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The number text and select-all icon are hidden when there is nothing to list.
        if (smsList != null && smsList.size() > 0) {
            numberText.setVisibility(View.VISIBLE);
            checkImage.setVisibility(View.VISIBLE);
        } else {
            numberText.setVisibility(View.GONE);
            checkImage.setVisibility(View.GONE);
        }


    }

    private void initAdapter(List<SMSBean> list) {
        listAdapter = new SmsListAdapter2(selectSmsToDeleteActivity.this, list);
        listView.setAdapter(listAdapter);
    }

    /**
     * An entry matches only when both name and address are equal, ignoring case.
     */
    public boolean isSelected(String name, String number) {
        boolean selected = false;
        for (int i = 0; i < selectedList.size(); i++) {
            if (name.equalsIgnoreCase(selectedList.get(i).getName()) && number.equalsIgnoreCase(selectedList.get(i).getAddress())) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    public void updateCheckIcon(boolean isChecked) {
        if (isChecked && checkImage != null) {
            checkImage.setImageResource(R.drawable.cb_bg_checked);
        } else {
            checkImage.setImageResource(R.drawable.cb_bg_unchecked);
        }
    }

}
