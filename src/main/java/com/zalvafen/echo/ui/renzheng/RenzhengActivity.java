/*
 * Runs a form for real name, ID card type and number, address and four photo slots, and uploads it
 * as a multipart request. Which fields are shown and required comes either from the server
 * (QueryInfoTask) or from a saved Bundle after recreation. Each slot's photo passes through a
 * temporary file in PHOTO_DIR, where it is downsampled, re-encoded as PNG and previewed. On
 * confirmation it is renamed to a per-account file name, and a selected_photoN preference is set
 * that validateInput checks before SubmitTask uploads the files. onCreate must run restoreFlags,
 * initPrefs and initViews in that order, because views use file names and flags prepared by the
 * earlier steps.
 */
package com.zalvafen.echo.ui.renzheng;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.echo.R;
import com.zalvafen.echo.util.Logger2;
import com.zalvafen.echo.util.PreferenceStore;
import com.zalvafen.echo.util.SdCardUtil;
import com.zalvafen.echo.http.RequestBuilder;
import com.zalvafen.echo.http.RequestSender;
import com.zalvafen.echo.http.onProgressListener;
import com.zalvafen.echo.http.vo.RenzhengInfo;
import com.zalvafen.echo.http.vo.RenzhengRequestInfo;
import com.zalvafen.echo.http.vo.Response;
import com.zalvafen.echo.http.vo.UploadRenzhengInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class RenzhengActivity
  extends Activity
  implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
  /**
   * Temporary file names, one per photo slot, written in PHOTO_DIR by both the pick path and the
   * camera path. showPhotoConfirmDialog recognises a slot by comparing a file's path with these
   * names, so the four names, ZHENGMIAN_TMP_NAME included, must stay distinct.
   */
  private static final String BEIMIAN_TMP_NAME = "beimian.tmp";
  private static final String CHIZHENGBEI_TMP_NAME = "chizhengbei.tmp";
  private static final String CHIZHENGZHENG_TMP_NAME = "chizhengzheng.tmp";
  /**
   * IDs for the managed dialogs built in onCreateDialog. The rest of the class passes the literal
   * values 1366 and 1368, so changing a constant alone does not change those calls.
   */
  private static final int DIALOG_LOADING = 1366;
  private static final int DIALOG_UPLOADING = 1368;
  private static final String PHOTO_DIR;
  /**
   * Request codes for startActivityForResult: 2 to 5 are gallery picks and 6 to 9 are camera
   * captures, one of each per slot. onActivityResult sorts results by these values, so every code
   * must be unique.
   */
  private static final int REQUEST_BEIMIAN_CAPTURE = 7;
  private static final int REQUEST_BEIMIAN_PICK = 3;
  private static final int REQUEST_CHIZHENG_BEI_CAPTURE = 9;
  private static final int REQUEST_CHIZHENG_BEI_PICK = 5;
  private static final int REQUEST_CHIZHENG_ZHENG_CAPTURE = 8;
  private static final int REQUEST_CHIZHENG_ZHENG_PICK = 4;
  private static final int REQUEST_ZHENGMIAN_CAPTURE = 6;
  private static final int REQUEST_ZHENGMIAN_PICK = 2;
  private static final String ZHENGMIAN_TMP_NAME = "zhengmian.tmp";
  public static final int DEFAULT_ID_TYPE = 0;
  public static final int ID_TYPE_ALT = 1;
  /**
   * Final photo file name for the beimian slot. initPrefs prefixes all four such names with the
   * stored answerNumber and an underscore, so they are only complete after onCreate has run it.
   */
  private String beimianFileName = "beimian.png";
  private Button beimianButton;
  private RelativeLayout beimianLayout;
  private String chizhengbeiFileName = "chizhengbei.png";
  private String chizhengzhengFileName = "chizhengzheng.png";
  private ImageButton backButton;
  /**
   * True when onCreate received a saved Bundle; initViews then reuses the restored flags instead
   * of querying the server.
   */
  private boolean restoredFromState;
  /**
   * Backing list of ID-type codes, shared by reference with idTypeAdapter. QueryInfoTask therefore
   * edits it in place and calls notifyDataSetChanged. It starts as the single value 0.
   */
  private List<Integer> idTypes;
  private Spinner idTypeSpinner;
  private IdCardTypeAdapter idTypeAdapter;
  private EditText idCardNumberEdit;
  private EditText realNameEdit;
  private PreferenceStore prefs;
  private EditText addressEdit;
  private Button zhengmianButton;
  private RelativeLayout shouchiBeimianLayout;
  private RelativeLayout shouchiZhengmianLayout;
  private RelativeLayout zhengmianLayout;
  private Button shouchiBeimianButton;
  private Button shouchiZhengmianButton;
  private String zhengmianFileName = "zhengmian.png";
  private Button submitButton;
  private TextView guojiaguidingText;
  private TextView disclaimerText;
  private TextView needRenzhengTipText;
  /**
   * Per-field flags: true means the field or photo layout is shown and validateInput requires it.
   * They start true, are set from the server's show flag string in QueryInfoTask, and survive
   * recreation through onSaveInstanceState and restoreFlags.
   */
  private boolean shouldUploadAddress = true;
  private boolean shouldUploadBeimian = true;
  private boolean shouldUploadChizhengbei = true;
  private boolean shouldUploadChizhengzheng = true;
  private boolean shouldUploadIdType = true;
  private boolean shouldUploadIdcardNumber = true;
  private boolean shouldUploadUserName = true;
  private boolean shouldUploadZhengmian = true;
  /**
   * Views for the four slots, numbered as the preferences are: 1 zhengmian, 2 beimian, 3
   * chizhengzheng, 4 chizhengbei. Each is made visible when its slot's selected_photoN preference
   * is true.
   */
  private ImageView selectedPhoto1View;
  private ImageView selectedPhoto2View;
  private ImageView selectedPhoto3View;
  private ImageView selectedPhoto4View;
  /**
   * Upload progress dialog, stored by onCreateDialog so SubmitTask.onProgressUpdate can move its
   * bar. It stays null until dialog 1368 is first shown.
   */
  private ProgressDialog uploadDialog;
  
  /**
   * Resolves the photo directory once, when the class loads, under the external storage root.
   * takePhoto and downloadFile create the directory on demand.
   */
  static
  {
    File localFile = Environment.getExternalStorageDirectory();
    String str = localFile.getAbsolutePath();
    PHOTO_DIR = str + File.separator + "simida" + File.separator + "photo";
  }
  
  /**
   * Reads back the flags written by onSaveInstanceState under the same keys. Missing keys default
   * to false, which hides the field, except shouldUploadIdType, which defaults to true.
   */
  private void restoreFlags(Bundle paramBundle)
  {
    boolean bool1 = paramBundle.getBoolean("shouldUploadUserName");
    this.shouldUploadUserName = bool1;
    boolean bool8 = paramBundle.getBoolean("shouldUploadIdType", true);
    this.shouldUploadIdType = bool8;
    boolean bool2 = paramBundle.getBoolean("shouldUploadIdcardNumber");
    this.shouldUploadIdcardNumber = bool2;
    boolean bool3 = paramBundle.getBoolean("shouldUploadAddress");
    this.shouldUploadAddress = bool3;
    boolean bool4 = paramBundle.getBoolean("shouldUploadZhengmian");
    this.shouldUploadZhengmian = bool4;
    boolean bool5 = paramBundle.getBoolean("shouldUploadBeimian");
    this.shouldUploadBeimian = bool5;
    boolean bool6 = paramBundle.getBoolean("shouldUploadChizhengzheng");
    this.shouldUploadChizhengzheng = bool6;
    boolean bool7 = paramBundle.getBoolean("shouldUploadChizhengbei");
    this.shouldUploadChizhengbei = bool7;
  }
  
  /**
   * Prefixes each slot's file name with the stored answerNumber, so photos of different accounts
   * use different files: answerNumber 42 turns zhengmian.png into 42_zhengmian.png. It appends to
   * the current field value, so a second call on the same instance would add the prefix twice.
   */
  private void initPrefs()
  {
    PreferenceStore localPreferenceStore = new PreferenceStore(this);
    this.prefs = localPreferenceStore;
    String str1 = this.prefs.getString("answerNumber", new String[]{""});
    StringBuilder localStringBuilder1 = new StringBuilder().append(str1).append("_");
    String str2 = this.zhengmianFileName;
    String str3 = localStringBuilder1.append(str2).toString();
    this.zhengmianFileName = str3;
    StringBuilder localStringBuilder2 = new StringBuilder().append(str1).append("_");
    String str4 = this.beimianFileName;
    String str5 = localStringBuilder2.append(str4).toString();
    this.beimianFileName = str5;
    StringBuilder localStringBuilder3 = new StringBuilder().append(str1).append("_");
    String str6 = this.chizhengzhengFileName;
    String str7 = localStringBuilder3.append(str6).toString();
    this.chizhengzhengFileName = str7;
    StringBuilder localStringBuilder4 = new StringBuilder().append(str1).append("_");
    String str8 = this.chizhengbeiFileName;
    String str9 = localStringBuilder4.append(str8).toString();
    this.chizhengbeiFileName = str9;
  }
  
  /**
   * Binds every view, then brings saved state back. The selected_photoN flags are reconciled with
   * the files on disk, and the ID type and text fields are restored from preferences. Finally
   * either the server is queried or the restored visibility flags are applied.
   */
  private void initViews()
  {
    Spinner localSpinner = (Spinner)findViewById(R.id.id_card_type);
    this.idTypeSpinner = localSpinner;
    ArrayList<Integer> localArrayList = new ArrayList<Integer>();
    this.idTypes = localArrayList;
    this.idTypes.add(Integer.valueOf(0));
    IdCardTypeAdapter localIdCardTypeAdapter = new IdCardTypeAdapter(this, this.idTypes);
    this.idTypeAdapter = localIdCardTypeAdapter;
    this.idTypeSpinner.setAdapter(this.idTypeAdapter);
    this.idTypeSpinner.setOnItemSelectedListener(this);
    // The spinner stays disabled; its only value comes from the server in QueryInfoTask, and
    // onItemSelected writes the chosen code to idcard_type.
    this.idTypeSpinner.setEnabled(false);
    ImageButton localImageButton = (ImageButton)findViewById(R.id.back);
    this.backButton = localImageButton;
    this.backButton.setOnClickListener(this);
    Button localButton1 = (Button)findViewById(R.id.btn_submit);
    this.submitButton = localButton1;
    this.submitButton.setOnClickListener(this);
    EditText localEditText1 = (EditText)findViewById(R.id.real_name);
    this.realNameEdit = localEditText1;
    EditText localEditText2 = (EditText)findViewById(R.id.identity_card_number);
    this.idCardNumberEdit = localEditText2;
    TextView localTextView1 = (TextView)findViewById(R.id.guojiaguiding);
    this.guojiaguidingText = localTextView1;
    TextView localTextView2 = (TextView)findViewById(R.id.disclaimer);
    this.disclaimerText = localTextView2;
    // Paint flag 8 is UNDERLINE_TEXT_FLAG, so both texts are drawn underlined; setFlags replaces
    // whatever paint flags were set before.
    this.guojiaguidingText.getPaint().setFlags(8);
    this.disclaimerText.getPaint().setFlags(8);
    TextView localTextView3 = (TextView)findViewById(R.id.need_renzheng_tip_content);
    this.needRenzhengTipText = localTextView3;
    Button localButton2 = (Button)findViewById(R.id.btn_zhengmian);
    this.zhengmianButton = localButton2;
    Button localButton3 = (Button)findViewById(R.id.btn_beimian);
    this.beimianButton = localButton3;
    Button localButton4 = (Button)findViewById(R.id.btn_shouchi_zhengmian);
    this.shouchiZhengmianButton = localButton4;
    Button localButton5 = (Button)findViewById(R.id.btn_shouchi_beimian);
    this.shouchiBeimianButton = localButton5;
    this.zhengmianButton.setOnClickListener(this);
    this.beimianButton.setOnClickListener(this);
    this.shouchiZhengmianButton.setOnClickListener(this);
    this.shouchiBeimianButton.setOnClickListener(this);
    RelativeLayout localRelativeLayout1 = (RelativeLayout)findViewById(R.id.rl_zhengmian);
    this.zhengmianLayout = localRelativeLayout1;
    RelativeLayout localRelativeLayout2 = (RelativeLayout)findViewById(R.id.rl_beimian);
    this.beimianLayout = localRelativeLayout2;
    RelativeLayout localRelativeLayout3 = (RelativeLayout)findViewById(R.id.rl_shouchi_zhengmian);
    this.shouchiZhengmianLayout = localRelativeLayout3;
    RelativeLayout localRelativeLayout4 = (RelativeLayout)findViewById(R.id.rl_shouchi_beimian);
    this.shouchiBeimianLayout = localRelativeLayout4;
    EditText localEditText3 = (EditText)findViewById(R.id.address);
    this.addressEdit = localEditText3;
    ImageView localImageView1 = (ImageView)findViewById(R.id.iv_selected_photo1);
    this.selectedPhoto1View = localImageView1;
    ImageView localImageView2 = (ImageView)findViewById(R.id.iv_selected_photo2);
    this.selectedPhoto2View = localImageView2;
    ImageView localImageView3 = (ImageView)findViewById(R.id.iv_selected_photo3);
    this.selectedPhoto3View = localImageView3;
    ImageView localImageView4 = (ImageView)findViewById(R.id.iv_selected_photo4);
    this.selectedPhoto4View = localImageView4;
    // First pass: a slot whose final file is missing gets its flag cleared, so a flag left true
    // after the file was removed does not count as selected.
    File localFile1 = new File(PHOTO_DIR, this.zhengmianFileName);
    if (!localFile1.exists())
    {
      Boolean localBoolean1 = Boolean.valueOf(false);
      this.prefs.putBoolean("selected_photo1", localBoolean1);
    }
    File localFile3 = new File(PHOTO_DIR, this.beimianFileName);
    if (!localFile3.exists())
    {
      Boolean localBoolean2 = Boolean.valueOf(false);
      this.prefs.putBoolean("selected_photo2", localBoolean2);
    }
    File localFile4 = new File(PHOTO_DIR, this.chizhengzhengFileName);
    if (!localFile4.exists())
    {
      Boolean localBoolean3 = Boolean.valueOf(false);
      this.prefs.putBoolean("selected_photo3", localBoolean3);
    }
    File localFile5 = new File(PHOTO_DIR, this.chizhengbeiFileName);
    if (!localFile5.exists())
    {
      Boolean localBoolean4 = Boolean.valueOf(false);
      this.prefs.putBoolean("selected_photo4", localBoolean4);
    }
    // Second pass: a true flag shows the slot's view, and a false flag deletes any leftover file.
    // After both passes, a slot's flag is true exactly when its final file exists.
    boolean bool2 = this.prefs.getBoolean("selected_photo1", new Boolean[]{Boolean.valueOf(false)});
    boolean bool1 = this.prefs.getBoolean("selected_photo2", new Boolean[]{Boolean.valueOf(false)});
    boolean bool3 = this.prefs.getBoolean("selected_photo3", new Boolean[]{Boolean.valueOf(false)});
    boolean bool4 = this.prefs.getBoolean("selected_photo4", new Boolean[]{Boolean.valueOf(false)});
    if (bool2) {
      this.selectedPhoto1View.setVisibility(0);
    } else if (localFile1.exists()) {
      localFile1.delete();
    }
    if (bool1) {
      this.selectedPhoto2View.setVisibility(0);
    } else if (localFile3.exists()) {
      localFile3.delete();
    }
    if (bool3) {
      this.selectedPhoto3View.setVisibility(0);
    } else if (localFile4.exists()) {
      localFile4.delete();
    }
    if (bool4) {
      this.selectedPhoto4View.setVisibility(0);
    } else if (localFile5.exists()) {
      localFile5.delete();
    }
    // Selects the stored ID type only if it is in idTypes. At this point the list holds just 0, so
    // any other stored code leaves the spinner on position 0.
    int idType = this.prefs.getInt("idcard_type", new Integer[]{Integer.valueOf(0)});
    for (int i = 0; i < this.idTypes.size(); i++)
    {
      if (this.idTypes.get(i).intValue() == idType)
      {
        this.idTypeSpinner.setSelection(i, true);
        break;
      }
    }
    // Restores text that saveInputs wrote earlier; an empty stored value leaves the field as the
    // layout defines it.
    String str2 = this.prefs.getString("realname", new String[]{""});
    if (!TextUtils.isEmpty(str2)) {
      this.realNameEdit.setText(str2);
    }
    String str3 = this.prefs.getString("idcard_number", new String[]{""});
    if (!TextUtils.isEmpty(str3)) {
      this.idCardNumberEdit.setText(str3);
    }
    String str4 = this.prefs.getString("address", new String[]{""});
    if (!TextUtils.isEmpty(str4)) {
      this.addressEdit.setText(str4);
    }
    // A fresh start asks the server which fields to show and returns here. The dialog and
    // visibility updates then happen in QueryInfoTask.onPostExecute.
    if (!this.restoredFromState)
    {
      loadRenzhengInfo();
      return;
    }
    // After recreation, the restored flags set visibility directly, without a network call. Focus
    // validation listeners are bound only in QueryInfoTask.onPostExecute, so this path does not
    // bind them.
    boolean bool9 = this.shouldUploadUserName;
    setViewVisible(this.realNameEdit, bool9);
    boolean bool10 = this.shouldUploadIdType;
    setViewVisible(this.idTypeSpinner, bool10);
    boolean bool11 = this.shouldUploadIdcardNumber;
    setViewVisible(this.idCardNumberEdit, bool11);
    boolean bool12 = this.shouldUploadAddress;
    setViewVisible(this.addressEdit, bool12);
    boolean bool13 = this.shouldUploadZhengmian;
    setViewVisible(this.zhengmianLayout, bool13);
    boolean bool14 = this.shouldUploadBeimian;
    setViewVisible(this.beimianLayout, bool14);
    boolean bool15 = this.shouldUploadChizhengzheng;
    setViewVisible(this.shouchiZhengmianLayout, bool15);
    boolean bool16 = this.shouldUploadChizhengbei;
    setViewVisible(this.shouchiBeimianLayout, bool16);
  }
  
  /**
   * Shows the non-cancelable loading dialog 1366 and starts QueryInfoTask, whose onPostExecute
   * dismisses it.
   */
  private void loadRenzhengInfo()
  {
    showDialog(1366);
    QueryInfoTask localQueryInfoTask = new QueryInfoTask();
    Void[] arrayOfVoid = new Void[0];
    localQueryInfoTask.execute(arrayOfVoid);
  }
  
  /**
   * Resets a slot: the first view gets the img_tx drawable, the second view is hidden (8 is
   * View.GONE), and the final file is deleted. Only the zhengmian, beimian and chizhengzheng names
   * have their flag cleared here; any other name just loses its file and view.
   */
  private void clearPhoto(ImageView paramImageView1, ImageView paramImageView2, String paramString)
  {
    paramImageView1.setImageResource(R.drawable.img_tx);
    paramImageView2.setVisibility(8);
    File localFile = new File(PHOTO_DIR, paramString);
    if (localFile.exists()) {
      localFile.delete();
    }
    if (this.zhengmianFileName.equals(paramString))
    {
      Boolean localBoolean1 = Boolean.valueOf(false);
      this.prefs.putBoolean("selected_photo1", localBoolean1);
    }
    else if (this.beimianFileName.equals(paramString))
    {
      Boolean localBoolean2 = Boolean.valueOf(false);
      this.prefs.putBoolean("selected_photo2", localBoolean2);
    }
    else if (this.chizhengzhengFileName.equals(paramString))
    {
      Boolean localBoolean3 = Boolean.valueOf(false);
      this.prefs.putBoolean("selected_photo3", localBoolean3);
    }
  }
  
  /**
   * Restore order matters: restoreFlags sets the flags and restoredFromState, initPrefs completes
   * the file names, and initViews needs both.
   */
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.renzheng_layout);
    if (paramBundle != null)
    {
      restoreFlags(paramBundle);
      this.restoredFromState = true;
    }
    initPrefs();
    initViews();
  }
  
  /**
   * Builds each managed dialog once; the Activity then caches it by ID. SubmitTask calls
   * removeDialog so the next upload starts with a fresh bar. The loading dialog 1366 is only
   * dismissed, so it may be reused.
   */
  @Deprecated
  protected Dialog onCreateDialog(int paramInt, Bundle paramBundle)
  {
    ProgressDialog localProgressDialog;
    switch (paramInt)
    {
    default: 
      return super.onCreateDialog(paramInt, paramBundle);
    case 1366: 
      localProgressDialog = new ProgressDialog(this);
      String str1 = getString(R.string.getting_renzheng_info_content);
      localProgressDialog.setMessage(str1);
      localProgressDialog.setCancelable(false);
      return localProgressDialog;
    case 1368: 
      ProgressDialog localProgressDialog1 = new ProgressDialog(this);
      this.uploadDialog = localProgressDialog1;
      // Style 1 is the horizontal bar; max 100 matches the percentage computed in
      // SubmitTask.onProgressUpdate.
      localProgressDialog1.setProgressStyle(1);
      localProgressDialog1.setMax(100);
      localProgressDialog1.setProgress(0);
      String str2 = getString(R.string.uploading_renzheng_info_content);
      localProgressDialog1.setMessage(str2);
      localProgressDialog1.setCancelable(false);
      return localProgressDialog1;
    }
  }
  
  /**
   * Turns the editable inputs on or off together. Turning them off also hides the submit button;
   * turning them on does not show it again.
   */
  private void setInputsEnabled(boolean paramBoolean)
  {
    this.realNameEdit.setEnabled(paramBoolean);
    this.idCardNumberEdit.setEnabled(paramBoolean);
    this.idTypeSpinner.setEnabled(paramBoolean);
    if (!paramBoolean) {
      this.submitButton.setVisibility(8);
    }
  }
  
  /**
   * Each photo button passes its slot's pick code, capture code and temporary name. The pick code
   * identifies the slot on the gallery path, and the temporary name identifies it on the camera
   * path.
   */
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    default: 
      return;
    case R.id.back: 
      finish();
      return;
    case R.id.btn_zhengmian: 
      int i = REQUEST_ZHENGMIAN_PICK;
      int j = REQUEST_ZHENGMIAN_CAPTURE;
      String str1 = ZHENGMIAN_TMP_NAME;
      showPhotoSourceDialog(i, j, str1);
      return;
    case R.id.btn_beimian: 
      int k = REQUEST_BEIMIAN_PICK;
      int m = REQUEST_BEIMIAN_CAPTURE;
      String str2 = BEIMIAN_TMP_NAME;
      showPhotoSourceDialog(k, m, str2);
      return;
    case R.id.btn_shouchi_zhengmian: 
      int n = REQUEST_CHIZHENG_ZHENG_PICK;
      int i1 = REQUEST_CHIZHENG_ZHENG_CAPTURE;
      String str3 = CHIZHENGZHENG_TMP_NAME;
      showPhotoSourceDialog(n, i1, str3);
      return;
    case R.id.btn_shouchi_beimian: 
      int i2 = REQUEST_CHIZHENG_BEI_PICK;
      int i3 = REQUEST_CHIZHENG_BEI_CAPTURE;
      String str4 = CHIZHENGBEI_TMP_NAME;
      showPhotoSourceDialog(i2, i3, str4);
      return;
    // Submit runs only when validateInput passes. showDialog creates the upload dialog before
    // SubmitTask starts, so progress updates find uploadDialog set.
    case R.id.btn_submit: 
      if (!validateInput()) {
        return;
      }
      showDialog(1368);
      SubmitTask localSubmitTask = new SubmitTask();
      Void[] arrayOfVoid = new Void[0];
      localSubmitTask.execute(arrayOfVoid);
      return;
    }
  }
  
  /**
   * Checks every required field without stopping at the first failure, so each empty text field
   * gets its error and each missing photo its toast in one pass. Photo checks read the
   * selected_photoN flags, not the files. Later blocks only ever set bool1 to false: with only the
   * name empty, the first block sets it false and the result stays false.
   */
  private boolean validateInput()
  {
    boolean bool1;
    if (this.shouldUploadUserName)
    {
      String str1 = this.realNameEdit.getText().toString();
      if (TextUtils.isEmpty(str1))
      {
        String str2 = getString(R.string.can_not_none);
        this.realNameEdit.setError(str2);
        bool1 = false;
      }
      else
      {
        this.realNameEdit.setError(null);
        bool1 = true;
      }
    }
    else
    {
      bool1 = true;
    }
    if (this.shouldUploadIdcardNumber)
    {
      String str3 = this.idCardNumberEdit.getText().toString();
      if (TextUtils.isEmpty(str3))
      {
        String str4 = getString(R.string.can_not_none);
        this.idCardNumberEdit.setError(str4);
        bool1 = false;
      }
      else
      {
        this.idCardNumberEdit.setError(null);
      }
    }
    if (this.shouldUploadAddress)
    {
      String str5 = this.addressEdit.getText().toString();
      if (TextUtils.isEmpty(str5))
      {
        String str6 = getString(R.string.can_not_none);
        this.addressEdit.setError(str6);
        bool1 = false;
      }
      else
      {
        this.addressEdit.setError(null);
      }
    }
    if ((this.shouldUploadZhengmian) && (!this.prefs.getBoolean("selected_photo1", new Boolean[]{Boolean.valueOf(false)})))
    {
      Toast.makeText(this, R.string.can_not_none_zheng, 0).show();
      bool1 = false;
    }
    if ((this.shouldUploadBeimian) && (!this.prefs.getBoolean("selected_photo2", new Boolean[]{Boolean.valueOf(false)})))
    {
      Toast.makeText(this, R.string.can_not_none_bei, 0).show();
      bool1 = false;
    }
    if ((this.shouldUploadChizhengzheng) && (!this.prefs.getBoolean("selected_photo3", new Boolean[]{Boolean.valueOf(false)})))
    {
      Toast.makeText(this, R.string.can_not_none_chizheng, 0).show();
      bool1 = false;
    }
    if ((this.shouldUploadChizhengbei) && (!this.prefs.getBoolean("selected_photo4", new Boolean[]{Boolean.valueOf(false)})))
    {
      Toast.makeText(this, R.string.can_not_none_chibei, 0).show();
      bool1 = false;
    }
    return bool1;
  }
  
  /**
   * Inflates the chooser layout and wires its two entries: the gallery entry passes the pick code,
   * and the camera entry passes the capture code and temporary name. Each entry dismisses the
   * dialog after starting the chosen activity.
   */
  private void showPhotoSourceDialog(final int paramInt1, final int paramInt2, final String paramString)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    int i = R.string.renzheng_select_dialog_title;
    localBuilder.setTitle(i);
    LayoutInflater localLayoutInflater = (LayoutInflater)getSystemService("layout_inflater");
    int j = R.layout.select_renzheng_dialog;
    View localView = localLayoutInflater.inflate(j, null);
    localBuilder.setView(localView);
    final AlertDialog localAlertDialog = localBuilder.create();
    localAlertDialog.show();
    int k = R.id.from_photolib;
    localView.findViewById(k).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        RenzhengActivity.this.pickPhoto(paramInt1);
        localAlertDialog.dismiss();
      }
    });
    int m = R.id.from_camera;
    localView.findViewById(m).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0)
      {
        RenzhengActivity.this.takePhoto(paramInt2, paramString);
        localAlertDialog.dismiss();
      }
    });
  }
  
  /**
   * Asks a camera app to write the full image to the slot's temporary file in PHOTO_DIR. The
   * directory is created first because the other app writes there directly. Without mounted
   * storage, it only shows a toast.
   */
  private void takePhoto(int paramInt, String paramString)
  {
    boolean bool1 = SdCardUtil.isMounted();
    if (!bool1)
    {
      Toast.makeText(this, R.string.no_sdcard, 0).show();
      return;
    }
    File localFile1 = new File(PHOTO_DIR, paramString);
    File localFile2 = localFile1.getParentFile();
    if ((localFile2 != null) && (!localFile2.exists()))
    {
      File localFile3 = localFile1.getParentFile();
      localFile3.mkdirs();
    }
    // output is the extra that names the capture target, so the image comes back as a file rather
    // than inside the Intent; processCapturedImage reads it from the same path.
    Intent localIntent1 = new Intent("android.media.action.IMAGE_CAPTURE");
    Uri localUri = Uri.fromFile(localFile1);
    localIntent1.putExtra("output", localUri);
    startActivityForResult(localIntent1, paramInt);
  }
  
  /**
   * Opens a content chooser limited to images; the chosen Uri arrives in onActivityResult and is
   * read by processPickedImage. Storage must be mounted because the result is then written to
   * PHOTO_DIR.
   */
  private void pickPhoto(int paramInt)
  {
    boolean bool = SdCardUtil.isMounted();
    if (!bool)
    {
      Toast.makeText(this, R.string.no_sdcard, 0).show();
      return;
    }
    Intent localIntent1 = new Intent("android.intent.action.GET_CONTENT");
    localIntent1.setType("image/*");
    localIntent1.putExtra("return-data", true);
    startActivityForResult(localIntent1, paramInt);
  }
  
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    // Only -1, RESULT_OK, is handled; cancelled picks or captures leave the slot unchanged. Pick
    // codes read the returned Uri, and capture codes read the temporary file.
    if (paramInt2 == -1)
    {
      if ((paramInt1 != REQUEST_ZHENGMIAN_PICK) && (paramInt1 != REQUEST_BEIMIAN_PICK) && (paramInt1 != REQUEST_CHIZHENG_ZHENG_PICK) && (paramInt1 != REQUEST_CHIZHENG_BEI_PICK))
      {
        if ((paramInt1 == REQUEST_ZHENGMIAN_CAPTURE) || (paramInt1 == REQUEST_BEIMIAN_CAPTURE) || (paramInt1 == REQUEST_CHIZHENG_ZHENG_CAPTURE) || (paramInt1 == REQUEST_CHIZHENG_BEI_CAPTURE)) {
          processCapturedImage(paramInt1);
        }
      }
      else
      {
        processPickedImage(paramIntent, paramInt1);
      }
    }
  }
  
  /**
   * Downsamples the camera's temporary file by 5 in each dimension, re-encodes it as PNG over the
   * same file, then asks for confirmation; a 4000 x 3000 capture becomes about 800 x 600. A file
   * that fails to decode ends the method with no dialog and the slot as it was.
   */
  private void processCapturedImage(int paramInt)
  {
    BitmapFactory.Options localOptions = new BitmapFactory.Options();
    localOptions.inSampleSize = 5;
    if (paramInt == REQUEST_ZHENGMIAN_CAPTURE)
    {
      File localFile1 = new File(PHOTO_DIR, ZHENGMIAN_TMP_NAME);
      String str1 = localFile1.getAbsolutePath();
      Bitmap localBitmap1 = BitmapFactory.decodeFile(str1, localOptions);
      if (localBitmap1 == null) {
        return;
      }
      // The bitmap is fully encoded into memory before the file is rewritten, so reading and
      // writing the same path do not overlap.
      InputStream localInputStream1 = bitmapToStream(localBitmap1);
      try
      {
        FileUtils.copyInputStreamToFile(localInputStream1, localFile1);
        showPhotoConfirmDialog(localFile1);
      }
      catch (IOException localIOException1)
      {
        localIOException1.printStackTrace();
      }
    }
    else if (paramInt == REQUEST_BEIMIAN_CAPTURE)
    {
      File localFile2 = new File(PHOTO_DIR, BEIMIAN_TMP_NAME);
      String str2 = localFile2.getAbsolutePath();
      Bitmap localBitmap2 = BitmapFactory.decodeFile(str2, localOptions);
      if (localBitmap2 == null) {
        return;
      }
      InputStream localInputStream2 = bitmapToStream(localBitmap2);
      try
      {
        FileUtils.copyInputStreamToFile(localInputStream2, localFile2);
        showPhotoConfirmDialog(localFile2);
      }
      catch (IOException localIOException2)
      {
        localIOException2.printStackTrace();
      }
    }
    else if (paramInt == REQUEST_CHIZHENG_ZHENG_CAPTURE)
    {
      File localFile3 = new File(PHOTO_DIR, CHIZHENGZHENG_TMP_NAME);
      String str3 = localFile3.getAbsolutePath();
      Bitmap localBitmap3 = BitmapFactory.decodeFile(str3, localOptions);
      if (localBitmap3 == null) {
        return;
      }
      InputStream localInputStream3 = bitmapToStream(localBitmap3);
      try
      {
        FileUtils.copyInputStreamToFile(localInputStream3, localFile3);
        showPhotoConfirmDialog(localFile3);
      }
      catch (IOException localIOException3)
      {
        localIOException3.printStackTrace();
      }
    }
    else if (paramInt == REQUEST_CHIZHENG_BEI_CAPTURE)
    {
      File localFile4 = new File(PHOTO_DIR, CHIZHENGBEI_TMP_NAME);
      String str4 = localFile4.getAbsolutePath();
      Bitmap localBitmap4 = BitmapFactory.decodeFile(str4, localOptions);
      if (localBitmap4 == null) {
        return;
      }
      InputStream localInputStream4 = bitmapToStream(localBitmap4);
      try
      {
        FileUtils.copyInputStreamToFile(localInputStream4, localFile4);
        showPhotoConfirmDialog(localFile4);
      }
      catch (IOException localIOException4)
      {
        localIOException4.printStackTrace();
      }
    }
  }
  
  /**
   * Reads the picked image through the content resolver and chooses a sample size from the
   * stream's available() count. It then decodes, re-encodes as PNG into the slot's temporary file
   * and shows the confirmation dialog. Read errors are only printed, and finally closes the stream
   * whenever it was opened.
   */
  private void processPickedImage(Intent paramIntent, int paramInt)
  {
    Uri localUri = paramIntent.getData();
    ContentResolver localContentResolver = getContentResolver();
    InputStream localInputStream1 = null;
    try
    {
      localInputStream1 = localContentResolver.openInputStream(localUri);
      int i = localInputStream1.available();
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      // For example, available() of 300000 falls in the 0 to 409599 range and, with the inner
      // range test not passing, decodes with inSampleSize 2. A count of 500000, or a negative one,
      // decodes with 5.
      if ((i < 409600) && (i >= 0))
      {
        if ((i >= 204800) && (i <= 102400)) {
          localOptions.inSampleSize = 3;
        } else {
          localOptions.inSampleSize = 2;
        }
      }
      else
      {
        localOptions.inSampleSize = 5;
      }
      // A null bitmap means the data could not be decoded; the method returns, and finally still
      // closes the stream.
      Bitmap localBitmap = BitmapFactory.decodeStream(localInputStream1, null, localOptions);
      if (localBitmap == null) {
        return;
      }
      if (paramInt == REQUEST_ZHENGMIAN_PICK)
      {
        InputStream localInputStream2 = bitmapToStream(localBitmap);
        File localFile1 = new File(PHOTO_DIR, ZHENGMIAN_TMP_NAME);
        FileUtils.copyInputStreamToFile(localInputStream2, localFile1);
        showPhotoConfirmDialog(localFile1);
      }
      else if (paramInt == REQUEST_BEIMIAN_PICK)
      {
        InputStream localInputStream3 = bitmapToStream(localBitmap);
        File localFile2 = new File(PHOTO_DIR, BEIMIAN_TMP_NAME);
        FileUtils.copyInputStreamToFile(localInputStream3, localFile2);
        showPhotoConfirmDialog(localFile2);
      }
      else if (paramInt == REQUEST_CHIZHENG_ZHENG_PICK)
      {
        InputStream localInputStream4 = bitmapToStream(localBitmap);
        File localFile3 = new File(PHOTO_DIR, CHIZHENGZHENG_TMP_NAME);
        FileUtils.copyInputStreamToFile(localInputStream4, localFile3);
        showPhotoConfirmDialog(localFile3);
      }
      else if (paramInt == REQUEST_CHIZHENG_BEI_PICK)
      {
        InputStream localInputStream5 = bitmapToStream(localBitmap);
        File localFile4 = new File(PHOTO_DIR, CHIZHENGBEI_TMP_NAME);
        FileUtils.copyInputStreamToFile(localInputStream5, localFile4);
        showPhotoConfirmDialog(localFile4);
      }
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      localFileNotFoundException.printStackTrace();
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    finally
    {
      if (localInputStream1 != null) {
        try
        {
          localInputStream1.close();
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Previews the temporary file and waits for the user. Confirming moves the file to the slot's
   * final name, sets its selected_photoN flag and shows its view. Cancelling or dismissing leaves
   * the slot unchanged and the temporary file in place, to be overwritten by the next pick or
   * capture.
   */
  private void showPhotoConfirmDialog(final File paramFile)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    int i = R.string.renzheng_photo_dialog_title;
    localBuilder.setTitle(i);
    LayoutInflater localLayoutInflater = (LayoutInflater)getSystemService("layout_inflater");
    int j = R.layout.photo_dialog;
    View localView = localLayoutInflater.inflate(j, null);
    ImageView localImageView1 = (ImageView)localView.findViewById(R.id.iv_photo);
    showPhotoPreview(paramFile, localImageView1);
    localBuilder.setView(localView);
    int k = R.string.sure;
    DialogInterface.OnClickListener local7 = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface arg0, int arg1)
      {
        // The slot is found by comparing the absolute path with each temporary file path. str2
        // starts as the zhengmian name and is replaced for the other three matches.
        boolean bool1 = paramFile.exists();
        if (bool1)
        {
          String str1 = paramFile.getAbsolutePath();
          Logger2.debug("msg", "path:" + str1);
          // Move the temporary photo to the file name of the slot it was taken for
          String str2 = RenzhengActivity.this.zhengmianFileName;
          if (str1.equals(new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.ZHENGMIAN_TMP_NAME).getAbsolutePath()))
          {
            str2 = RenzhengActivity.this.zhengmianFileName;
            RenzhengActivity.this.prefs.putBoolean("selected_photo1", Boolean.valueOf(true));
            RenzhengActivity.this.selectedPhoto1View.setVisibility(0);
          }
          else if (str1.equals(new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.BEIMIAN_TMP_NAME).getAbsolutePath()))
          {
            str2 = RenzhengActivity.this.beimianFileName;
            RenzhengActivity.this.prefs.putBoolean("selected_photo2", Boolean.valueOf(true));
            RenzhengActivity.this.selectedPhoto2View.setVisibility(0);
          }
          else if (str1.equals(new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.CHIZHENGZHENG_TMP_NAME).getAbsolutePath()))
          {
            str2 = RenzhengActivity.this.chizhengzhengFileName;
            RenzhengActivity.this.prefs.putBoolean("selected_photo3", Boolean.valueOf(true));
            RenzhengActivity.this.selectedPhoto3View.setVisibility(0);
          }
          else if (str1.equals(new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.CHIZHENGBEI_TMP_NAME).getAbsolutePath()))
          {
            str2 = RenzhengActivity.this.chizhengbeiFileName;
            RenzhengActivity.this.prefs.putBoolean("selected_photo4", Boolean.valueOf(true));
            RenzhengActivity.this.selectedPhoto4View.setVisibility(0);
          }
          // Renaming moves the confirmed image to the per-account name that validateInput's flag
          // stands for and that SubmitTask looks up when uploading.
          File localFile2 = new File(RenzhengActivity.PHOTO_DIR, str2);
          paramFile.renameTo(localFile2);
        }
      }
    };
    localBuilder.setPositiveButton(k, local7);
    int m = R.string.cancel;
    DialogInterface.OnClickListener local8 = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which) {}
    };
    localBuilder.setNegativeButton(m, local8);
    DialogInterface.OnCancelListener local9 = new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialog) {}
    };
    AlertDialog localAlertDialog = localBuilder.setOnCancelListener(local9).create();
    localAlertDialog.show();
  }
  
  /**
   * Decodes a smaller copy for the preview only: files of 409600 bytes or more use inSampleSize 3,
   * smaller ones 2. A 500000-byte file is therefore shown at a third of its width and height. An
   * undecodable file leaves the ImageView's layout image.
   */
  private void showPhotoPreview(File paramFile, ImageView paramImageView)
  {
    BitmapFactory.Options localOptions = new BitmapFactory.Options();
    long l = paramFile.length();
    if (l >= 409600L) {
      localOptions.inSampleSize = 3;
    } else {
      localOptions.inSampleSize = 2;
    }
    String str = paramFile.getAbsolutePath();
    Bitmap localBitmap = BitmapFactory.decodeFile(str, localOptions);
    if (localBitmap != null) {
      paramImageView.setImageBitmap(localBitmap);
    }
  }
  
  /**
   * Downloads a URL into PHOTO_DIR under paramString2 through a .tmp sibling, so a partly written
   * download never carries the final name. An empty URL returns false, and an existing final file
   * returns true without a network call. paramInt counts retries, so paramInt 2 allows three
   * attempts. Each failed attempt deletes its partial file.
   */
  public boolean downloadFile(Context context, String paramString1, String paramString2, int paramInt)
  {
    if (TextUtils.isEmpty(paramString1)) {
      return false;
    }
    File localFile1 = new File(PHOTO_DIR, paramString2);
    if (localFile1.exists()) {
      return true;
    }
    File localFile2 = new File(PHOTO_DIR, paramString2 + ".tmp");
    File localFile3 = localFile2.getParentFile();
    if ((localFile3 != null) && (!localFile3.exists())) {
      localFile3.mkdirs();
    }
    // Retry until the download succeeds or paramInt retries are used up
    while (paramInt >= 0)
    {
      InputStream localInputStream = null;
      try
      {
        localInputStream = new URL(paramString1).openStream();
        FileUtils.copyInputStreamToFile(localInputStream, localFile2);
        // Renaming last means the final name appears only once the whole stream has been copied.
        localFile2.renameTo(localFile1);
        return true;
      }
      catch (Exception localException)
      {
        paramInt--;
        if (localFile2.exists()) {
          localFile2.delete();
        }
      }
      finally
      {
        if (localInputStream != null) {
          try
          {
            localInputStream.close();
          }
          catch (IOException localIOException1)
          {
            localIOException1.printStackTrace();
          }
        }
      }
    }
    return false;
  }
  
  /**
   * 0 is View.VISIBLE and 8 is View.GONE, so a hidden view also takes no layout space.
   */
  public void setViewVisible(View paramView, boolean paramBoolean)
  {
    if (paramBoolean) {
      paramView.setVisibility(0);
    } else {
      paramView.setVisibility(8);
    }
  }
  
  /**
   * Reads one character of the server's show flag as a decimal digit: '0' gives false and any
   * other digit true. A non-digit makes Integer.parseInt throw NumberFormatException, which this
   * method does not catch.
   */
  public boolean parseFlag(char paramChar)
  {
    int i = Integer.parseInt(String.valueOf(paramChar));
    return i != 0;
  }
  
  /**
   * Saves the Integer at the selected position as idcard_type; SubmitTask sends this stored value,
   * not the spinner's state. setSelection in initViews also triggers this.
   */
  public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    Object localObject = paramAdapterView.getAdapter();
    Integer localInteger = (Integer)((Adapter)localObject).getItem(paramInt);
    this.prefs.putInt("idcard_type", localInteger);
  }
  
  public void onNothingSelected(AdapterView<?> paramAdapterView) {}
  
  /**
   * Text inputs go to preferences through saveInputs, while the eight visibility flags go into the
   * Bundle under the keys restoreFlags reads. The key strings must match in both methods.
   */
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    saveInputs();
    boolean bool1 = this.shouldUploadUserName;
    paramBundle.putBoolean("shouldUploadUserName", bool1);
    boolean bool8 = this.shouldUploadIdType;
    paramBundle.putBoolean("shouldUploadIdType", bool8);
    boolean bool2 = this.shouldUploadIdcardNumber;
    paramBundle.putBoolean("shouldUploadIdcardNumber", bool2);
    boolean bool3 = this.shouldUploadAddress;
    paramBundle.putBoolean("shouldUploadAddress", bool3);
    boolean bool4 = this.shouldUploadZhengmian;
    paramBundle.putBoolean("shouldUploadZhengmian", bool4);
    boolean bool5 = this.shouldUploadBeimian;
    paramBundle.putBoolean("shouldUploadBeimian", bool5);
    boolean bool6 = this.shouldUploadChizhengzheng;
    paramBundle.putBoolean("shouldUploadChizhengzheng", bool6);
    boolean bool7 = this.shouldUploadChizhengbei;
    paramBundle.putBoolean("shouldUploadChizhengbei", bool7);
  }
  
  /**
   * Writes the three text fields to preferences, where initViews reads them back. It runs both on
   * save and on destroy, so the values outlive the Activity.
   */
  private void saveInputs()
  {
    String str1 = this.realNameEdit.getText().toString();
    String str2 = this.idCardNumberEdit.getText().toString();
    String str3 = this.addressEdit.getText().toString();
    this.prefs.putString("realname", str1);
    this.prefs.putString("idcard_number", str2);
    this.prefs.putString("address", str3);
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    saveInputs();
  }

    /**
     * Encodes the bitmap as PNG into memory and returns a stream over the bytes; PNG is lossless,
     * so the quality value 50 does not reduce detail. The encoded image is held twice, once in the
     * output buffer and once in the copied array.
     */
    public InputStream bitmapToStream(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return bais;
    }

    /**
     * Fetches from the server which fields the form needs and the current ID type, then applies
     * them on the main thread. doInBackground returns null for a missing response, an error
     * response or an exception.
     */
    class QueryInfoTask extends AsyncTask<Void, RenzhengInfo, RenzhengInfo>
  {
    protected RenzhengInfo doInBackground(Void... arg0)
    {
      Logger2.debug("msg", "GetInfoTask:doInBackground");
      RenzhengInfo localRenzhengInfo = null;
      try
      {
        // Builds a GET to /authen/query identified by the stored answerNumber. The Gson TypeToken
        // keeps the generic Response<RenzhengInfo> type, so the body is parsed into RenzhengInfo.
        RequestBuilder localRequestBuilder1 = new RequestBuilder(RenzhengActivity.this);
        localRequestBuilder1.setModule("/authen/query");
        RenzhengRequestInfo localRenzhengRequestInfo = new RenzhengRequestInfo();
        String str2 = RenzhengActivity.this.prefs.getString("answerNumber", new String[]{""});
        localRenzhengRequestInfo.setPrimaryNumber(str2);
        localRequestBuilder1.addBasicQueryParameter(localRenzhengRequestInfo, null);
        Type localType = new TypeToken<Response<RenzhengInfo>>() {}.getType();
        localRequestBuilder1.setResponseType(localType);
        RequestBuilder.HttpRequest localHttpRequest = localRequestBuilder1.build();
        RequestSender localRequestSender = new RequestSender();
        Response localResponse = (Response)localRequestSender.sendGetRequest(localHttpRequest);
        String str4 = "msg";
        StringBuilder localStringBuilder1 = new StringBuilder();
        localStringBuilder1.append("response:");
        localStringBuilder1.append(localResponse);
        String str5 = localStringBuilder1.toString();
        Logger2.debug(str4, str5);
        // A response counts as success only when it exists and carries no error. Its data may
        // still be null, which onPostExecute treats like a failure and keeps the current flags.
        if ((localResponse != null) && (localResponse.getError() == null))
        {
          localRenzhengInfo = (RenzhengInfo)localResponse.getData();
          Logger2.debug("msg", "返回的data：" + localRenzhengInfo);
        }
        else
        {
          localRenzhengInfo = null;
        }
      }
      catch (Exception localException)
      {
        String str10 = "msg";
        String str11 = "异常了：" + localException;
        Logger2.debug(str10, str11);
      }
      return localRenzhengInfo;
    }
    
    protected void onPostExecute(RenzhengInfo result)
    {
      super.onPostExecute(result);
      // Runs on the main thread, so views and Activity fields can be changed directly.
      if (result != null)
      {
        Logger2.debug("msg", "设置信息。。。");
		/*二代证类型*/
        int i = result.getIdType();
        RenzhengActivity.this.prefs.putInt("idcard_type", Integer.valueOf(i));
        // The ID type list is replaced by the server's single value and the adapter notified, so
        // the disabled spinner shows exactly that type; the same value is stored for SubmitTask.
        RenzhengActivity.this.idTypes.clear();
        RenzhengActivity.this.idTypes.add(Integer.valueOf(i));
        RenzhengActivity.this.idTypeAdapter.notifyDataSetChanged();
		/*认证信息*/
        String str = result.getAuthenInfo();
        // A non-empty text from the server replaces the tip; otherwise the layout's own text
        // stays.
        if (!TextUtils.isEmpty(str)) {
          RenzhengActivity.this.needRenzhengTipText.setText(str);
        }
		/*控件显示标识*/
        String showFlag = result.getShowFlag();
        // Each character position maps to one field, positions 0 to 7. Extra characters are
        // ignored, and a shorter string leaves the remaining flags at their current values. For
        // example, 10110000 shows the name, ID number and address, and hides the ID type spinner
        // and all four photo layouts.
        if (!TextUtils.isEmpty(showFlag)) {
          for (int j = 0; j < showFlag.length(); j++)
          {
            char c = showFlag.charAt(j);
            switch (j)
            {
              /*真实姓名*/
            case 0: 
              RenzhengActivity.this.shouldUploadUserName = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.realNameEdit, RenzhengActivity.this.shouldUploadUserName);
              break;
              /*二代证类型*/
            case 1: 
              RenzhengActivity.this.shouldUploadIdType = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.idTypeSpinner, RenzhengActivity.this.shouldUploadIdType);
              break;
              /*二代证内容*/
            case 2: 
              RenzhengActivity.this.shouldUploadIdcardNumber = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.idCardNumberEdit, RenzhengActivity.this.shouldUploadIdcardNumber);
              break;
              /*地址*/
            case 3: 
              RenzhengActivity.this.shouldUploadAddress = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.addressEdit, RenzhengActivity.this.shouldUploadAddress);
              break;
              /*正面照*/
            case 4: 
              RenzhengActivity.this.shouldUploadZhengmian = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.zhengmianLayout, RenzhengActivity.this.shouldUploadZhengmian);
              break;
              /*背面照*/
            case 5: 
              RenzhengActivity.this.shouldUploadBeimian = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.beimianLayout, RenzhengActivity.this.shouldUploadBeimian);
              break;
              /*手持正面照*/
            case 6: 
              RenzhengActivity.this.shouldUploadChizhengzheng = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.shouchiZhengmianLayout, RenzhengActivity.this.shouldUploadChizhengzheng);
              break;
              /*手持背面照*/
            case 7: 
              RenzhengActivity.this.shouldUploadChizhengbei = RenzhengActivity.this.parseFlag(c);
              RenzhengActivity.this.setViewVisible(RenzhengActivity.this.shouchiBeimianLayout, RenzhengActivity.this.shouldUploadChizhengbei);
              break;
            default: 
              break;
            }
          }
        }
      }
      // These calls also run for a null result. The validation listeners capture each flag's value
      // at this moment, so later flag changes do not reach them.
      RenzhengActivity.this.dismissDialog(1366);
      bindFocusValidation(RenzhengActivity.this.realNameEdit, RenzhengActivity.this.shouldUploadUserName);
      bindFocusValidation(RenzhengActivity.this.idCardNumberEdit, RenzhengActivity.this.shouldUploadIdcardNumber);
      bindFocusValidation(RenzhengActivity.this.addressEdit, RenzhengActivity.this.shouldUploadAddress);
    }
    
    /**
     * On losing focus, non-empty text clears the field's error, and empty text sets it only if
     * required was true when bound. Gaining focus does nothing.
     */
    private void bindFocusValidation(final EditText editText, final boolean required)
    {
      View.OnFocusChangeListener local1 = new View.OnFocusChangeListener()
      {
        public void onFocusChange(View v, boolean hasFocus)
        {
          if (!hasFocus)
          {
            String str = editText.getText().toString();
            if (!TextUtils.isEmpty(str))
            {
              editText.setError(null);
              return;
            }
            if (required) {
              editText.setError(RenzhengActivity.this.getString(R.string.can_not_none));
            }
          }
        }
      };
      editText.setOnFocusChangeListener(local1);
    }
  }
  
  /**
   * Uploads the form on a background thread, publishing a fraction from 0 to 1 as progress and
   * returning whether the server reported success.
   */
  class SubmitTask
    extends AsyncTask<Void, Double, Boolean>
  {
    protected Boolean doInBackground( Void... params)
    {
      boolean bool = false;
      try
      {
        RequestBuilder localRequestBuilder1 = new RequestBuilder(RenzhengActivity.this);
        localRequestBuilder1.setModule("/authen/submit");
        // l totals the sizes of the files that exist, checked in the order zhengmian, beimian,
        // chizhengzheng, chizhengbei, and becomes the denominator of the progress fraction. Files
        // are chosen by existence, not by the shouldUpload flags.
        long l = 0;
        List<File> localArrayList = new ArrayList<File>();
        File localFile1 = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.zhengmianFileName);
        if (localFile1.exists()) {
          File localFile = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.zhengmianFileName);
          localArrayList.add(localFile);
          l += localFile.length();
        }
        File localFile2 = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.beimianFileName);
        if (localFile2.exists()) {
          File localFile3 = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.beimianFileName);
          localArrayList.add(localFile3);
          l += localFile3.length();
        }
        File localFile4 = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.chizhengzhengFileName);
        if (localFile4.exists()) {
          File localFile5 = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.chizhengzhengFileName);
          localArrayList.add(localFile5);
          l += localFile5.length();
        }
        File localFile6 = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.chizhengbeiFileName);
        if (localFile6.exists()) {
          File localFile7 = new File(RenzhengActivity.PHOTO_DIR, RenzhengActivity.this.chizhengbeiFileName);
          localArrayList.add(localFile7);
          l += localFile7.length();
        }
        // All found files go under the single form name imgFiles; the text fields follow as basic
        // form parameters.
        localRequestBuilder1.addFormFile("imgFiles", localArrayList);
        UploadRenzhengInfo localUploadRenzhengInfo = new UploadRenzhengInfo();
        // Every text field is sent as typed, including fields whose layout is hidden. The ID type
        // comes from preferences, written by onItemSelected or QueryInfoTask.
        String str3 = RenzhengActivity.this.prefs.getString("answerNumber", new String[]{""});
        localUploadRenzhengInfo.setPrimaryNumber(str3);
        int localInteger = RenzhengActivity.this.prefs.getInt("idcard_type", new Integer[]{Integer.valueOf(0)});
        localUploadRenzhengInfo.setIdType(localInteger);
        String str4 = RenzhengActivity.this.idCardNumberEdit.getText().toString();
        localUploadRenzhengInfo.setIdContent(str4);
        String str5 = RenzhengActivity.this.realNameEdit.getText().toString();
        localUploadRenzhengInfo.setUserName(str5);
        String str6 = RenzhengActivity.this.addressEdit.getText().toString();
        localUploadRenzhengInfo.setAddress(str6);
        localRequestBuilder1.addFormBasicParameter(localUploadRenzhengInfo, null);
        // Response<Object> is enough here because only the error field of the reply is checked.
        Type localType = new TypeToken<Response<Object>>() {}.getType();
        localRequestBuilder1.setResponseType(localType);
        RequestBuilder.HttpRequest localHttpRequest = localRequestBuilder1.build();
        // Copied into a final local so the anonymous listener can read it.
        final long finalFileLength = l;
        RequestSender localRequestSender = new RequestSender();
        onProgressListener local6 = new onProgressListener() {
          @Override
          public void onProgress(long transferred) {
            // Example: finalFileLength 200000 and transferred 50000 give 0.25, shown as 25 in the
            // dialog; values above 1 are clamped to 1. With no files the length is 0: a positive
            // count divides to Infinity and is clamped to 1, while 0 gives NaN, which becomes 0 in
            // the dialog.
            double d1 = transferred * 1.0D / finalFileLength;
            double d2 = d1;
            if (d1 > 1.0D) {
              d2 = 1.0D;
            }
            Logger2.debug("msg", "transferred:" + transferred + ",finalFileLength:" + finalFileLength + ",percent:" + d2);
            Double[] arrayOfDouble = new Double[1];
            Double localDouble = Double.valueOf(d2);
            arrayOfDouble[0] = localDouble;
            // publishProgress hands each value to onProgressUpdate on the main thread, whatever
            // thread calls this listener.
            SubmitTask.this.publishProgress(arrayOfDouble);
          }
        };
        Response localResponse = (Response) localRequestSender.sendFormRequest(localHttpRequest, local6);
        if ((localResponse != null) && (localResponse.getError() == null)) {
          bool = true;
        } else {
          bool = false;
        }
      }
      catch (Exception localException) {
        localException.printStackTrace();
      }
      return Boolean.valueOf(bool);
    }
    
    /**
     * Scales the fraction to the dialog's 0 to 100 range, truncating: 0.257 becomes 25.
     */
    protected void onProgressUpdate(Double... values)
    {
      super.onProgressUpdate(values);
      if (RenzhengActivity.this.uploadDialog != null)
      {
        double d1 = values[0].doubleValue();
        double d2 = 100.0D * d1;
        int i = (int)d2;
        RenzhengActivity.this.uploadDialog.setProgress(i);
      }
    }
    
    /**
     * On success, renzheng_state is set to 1 and the Activity closes. On failure, a toast appears
     * and inputs and photos stay for another try. Both paths remove dialog 1368 rather than just
     * dismissing it, so the next upload starts at progress 0.
     */
    protected void onPostExecute(Boolean result)
    {
      super.onPostExecute(result);
      if (result.booleanValue())
      {
        Integer localInteger2 = Integer.valueOf(1);
        RenzhengActivity.this.prefs.putInt("renzheng_state", localInteger2);
        RenzhengActivity.this.removeDialog(1368);
        RenzhengActivity.this.finish();
        return;
      }
      RenzhengActivity.this.removeDialog(1368);
      Toast.makeText(RenzhengActivity.this, R.string.submit_failed, 0).show();
    }
  }
}
