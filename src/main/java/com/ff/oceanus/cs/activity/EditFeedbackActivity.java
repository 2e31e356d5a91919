/*
 * Form for writing a feedback entry: a description, an optional contact field and up to three
 * images picked through Matisse. Picked paths go from onActivityResult into two lists.
 * mImagePathList drives the grid and keeps an add-tile entry last; mImageUploadList is what gets
 * submitted. On API 23 and up, picking waits for the storage permission. Submitting checks the
 * description, sends it with the stored feedback type and role, and shows a success or failure
 * dialog on the UI thread. Leaving with any entered input asks for confirmation first.
 */
package com.ff.oceanus.cs.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.ff.oceanus.cs.FFCSSDK;
import com.ff.oceanus.cs.adapter.ImageAdapter;
import com.ff.oceanus.cs.entity.FFResult;
import com.ff.oceanus.cs.listener.OnItemDeleteClickListener;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.net.FFCSCallBack;
import com.ff.oceanus.cs.statistics.FFResultCode;
import com.ff.oceanus.cs.utils.CsImgFilter;
import com.ff.oceanus.cs.utils.FFCSConstants;
import com.ff.oceanus.cs.utils.FFCSUtils;
import com.ff.oceanus.cs.utils.FFLog;
import com.ff.oceanus.cs.view.FFDialog;
import com.ff.oceanus.cs.view.FeedResultDialog;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.R;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * 编辑反馈
 */
public class EditFeedbackActivity extends BaseActivity {

    /**
     * Request code for the Matisse picker, matched in onActivityResult.
     */
    private static final int CODE_PICK_IMAGE = 100;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_WRITE = 50001;
    /**
     * Cap on attached images; the grid list holds one more entry for the add tile.
     */
    private static final int MAX_IMG_SELECTED = 3;
    private EditText mEtDes;
    private EditText mEtContact;
    /**
     * Grid contents: the chosen paths followed by the "ffcs_icon_add" entry, which new paths are
     * inserted in front of.
     */
    private List<String> mImagePathList;
    private ImageAdapter mImageAdapter;
    /**
     * Matisse items from the most recent pick only; each result replaces this list rather than
     * adding to it.
     */
    private List<Item> mItems;
    /**
     * Paths sent with the feedback, in pick order, without the add-tile entry.
     */
    private List<String> mImageUploadList = new ArrayList<>(MAX_IMG_SELECTED);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 键盘弹出时平移窗口内容
         */
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onBackPressed() {
        // Any typed text or chosen image brings up the confirm dialog instead of leaving at once.
        if (checkInput()){
            showBackNotify();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initView() {
        setContentView(FFCSUtils.getLayoutIdFromResource(this, "ffcs_activity_feedback_edit"));
        mEtDes = findViewById(FFCSUtils.getIdFromResource(this, "ffcs_et_feedback"));
        GridView gvImage = FFCSUtils.findView(this, "ffcs_gv_image");
        mEtContact = FFCSUtils.findView(this, "ffcs_et_contact");

        FFCSUtils.findView(this, "ffcs_btn_sure").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String des = mEtDes.getText().toString().trim();
                // The text is checked after trimming, so surrounding spaces neither pass the empty
                // check nor count toward FEEDBACK_MIN_CHARS. Each failed check shows its own toast
                // and stops the submit.
                if (TextUtils.isEmpty(des)) {
                    String inputTip =
                            FFCSUtils.getStringFromResource(EditFeedbackActivity.this, "ffcs_feedback_input_tip");
                    Toast.makeText(EditFeedbackActivity.this, inputTip, Toast.LENGTH_SHORT).show();
                    return;
                }
                if(des.length() < FFCSConstants.FEEDBACK_MIN_CHARS)
                {
                    String feedTip =
                            FFCSUtils.getStringFromResource(EditFeedbackActivity.this, "ffcs_feedback_minimum_chars");
                    Toast.makeText(EditFeedbackActivity.this, feedTip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The contact may be empty; it is passed on as entered, trimmed.
                String phone = mEtContact.getText().toString().trim();
                commitNewFeedback(des, phone);
            }
        });

        FFCSUtils.findView(this, "ffcs_title_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    showBackNotify();
                } else {
                    finish();
                }
            }
        });

        // Capacity is MAX_IMG_SELECTED + 1: three images plus the add tile.
        mImagePathList = new ArrayList<>(MAX_IMG_SELECTED + 1);
        mImagePathList.add("ffcs_icon_add");
        mImageAdapter = new ImageAdapter(EditFeedbackActivity.this, mImagePathList);
        gvImage.setAdapter(mImageAdapter);

        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FFLog.FFGame.d("onItemClick :" + position);
                FFLog.FFGame.d("mImagePathList.size() :" + mImagePathList.size());
                // The last cell is the add tile and starts the permission and picker flow; any
                // other cell opens a preview of its path. When three images are present, tapping
                // the tile reaches pickImages, which returns without opening the picker.
                if (position == (mImagePathList.size() - 1)) {
                    requestPermission();
                }else{
                    ImgPreviewActivity.start(EditFeedbackActivity.this,mImagePathList.get(position));
                }
            }
        });

        mImageAdapter.setOnDeleteListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                FFLog.FFGame.d("OnItemDeleteClickListener : " + position);
                // mItems stays null until the first pick returns, so it is checked first. Both
                // removals are bounds-checked, so a position outside either list is ignored.
                if (mItems != null) {
                    if (position >= 0 && position < mItems.size()) {
                        mItems.remove(position);
                    }
                }
                if (position >= 0 && position < mImageUploadList.size()){
                    mImageUploadList.remove(position);
                }
            }
        });


    }

    /**
     * Returns true when the description, the contact or any picked image is present; this decides
     * whether leaving needs confirmation.
     */
    private boolean checkInput() {
        String des = mEtDes.getText().toString().trim();
        String phone = mEtContact.getText().toString().trim();

        return !TextUtils.isEmpty(des) || !TextUtils.isEmpty(phone) || mImageUploadList.size() > 0;
    }

    /**
     * 退出编辑
     */
    private void showBackNotify() {
        final FFDialog.Builder builder = new FFDialog.Builder(this);
        String msg = FFCSUtils.getStringFromResource(this, "ffcs_feedback_back_tip");
        String yes = FFCSUtils.getStringFromResource(this, "ffcs_yes");
        String no = FFCSUtils.getStringFromResource(this, "ffcs_no");
        String title = FFCSUtils.getStringFromResource(this, "ffcs_hint");
        // The "yes" label goes on the negative button, which closes the dialog and finishes the
        // screen. The "no" label goes on the positive button, which only closes the dialog.
        builder.setMessage(msg).setTitle(title)
                .setNegativeButton(yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                builder.dismiss();
                                finish();
                            }
                        })
                .setPositiveButton(no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                builder.dismiss();
                            }
                        }).create().show();
    }

    /**
     * 提交反馈
     */
    private void commitNewFeedback(String des, String phone) {
        // This reads the type that CustomerServiceActivity stored before opening this screen.
        int feedbackType = FFCSAPI.getInstance().getFeedbackType();
        FFCSAPI.getInstance().commitFeedback(this, FFCSSDK.getInstance().getFFRoleInfo(), 0, feedbackType, des, mImageUploadList, phone, new FFCSCallBack() {
            @Override
            public void onSuccess(final String result) {

                // runOnUiThread moves the dialog work onto the main thread, whichever thread the
                // callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FFResult ffResult = new FFResult(result);
                            // Only RESULT_SUCCESS leads to finishing the screen, through the
                            // button of a dialog that outside taps cannot cancel. Any other code
                            // shows the failure dialog and keeps the form filled.
                            if(ffResult.getCode()==FFResultCode.RESULT_SUCCESS) {
                                final FeedResultDialog.Builder builder = new FeedResultDialog.Builder(EditFeedbackActivity.this, FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_SUCCESS);
                                String title = FFCSUtils.getStringFromResource(EditFeedbackActivity.this, "ffcs_hint");
                                builder.setCanceledOnTouchOutside(false).setTitle(title)
                                        .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                builder.dismiss();
                                                EditFeedbackActivity.this.finish();
                                            }
                                        }).create().show();
                            }else
                            {
                                final FeedResultDialog.Builder builder = new FeedResultDialog.Builder(EditFeedbackActivity.this, FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_FAIL);
                                String title = FFCSUtils.getStringFromResource(EditFeedbackActivity.this, "ffcs_hint");
                                builder.setCanceledOnTouchOutside(true).setTitle(title)
                                        .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                builder.dismiss();
                                            }
                                        }).create().show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that does not parse as a result is handled like an error
                            // and shows the same failure dialog.
                            onError(result);
                        }
                    }
                });


            }

            @Override
            public void onError(String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final FeedResultDialog.Builder builder = new FeedResultDialog.Builder(EditFeedbackActivity.this, FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_FAIL);
                        String title = FFCSUtils.getStringFromResource(EditFeedbackActivity.this, "ffcs_hint");
                        builder.setCanceledOnTouchOutside(true).setTitle(title)
                                .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        builder.dismiss();
                                    }
                                }).create().show();
                    }
                });
            }
        });
    }

    /**
     * This hands the list to the adapter and redraws the grid after new paths arrive.
     */
    private void notifyAdapter() {
        mImageAdapter.setImagePathList(mImagePathList);
        mImageAdapter.notifyDataSetChanged();
    }


    private void requestPermission() {
        // Below API 23, permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有这个权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE);
            } else {
                pickImages();
            }
        } else {
            pickImages();
        }
    }

    private void pickImages() {
        // A size above 3 means three images plus the add tile, so no more may be picked.
        if (mImagePathList.size() > MAX_IMG_SELECTED) {
            return;
        }

        // The image count is the size minus the add tile. For example, one picked image gives size
        // 2, so maxSelected = 3 - (2 - 1) = 2.
        int maxSelected = MAX_IMG_SELECTED - (mImagePathList.size() - 1);

        Set<MimeType> mimeTypes = new ArraySet<>(MAX_IMG_SELECTED);
        mimeTypes.add(MimeType.JPEG);
        mimeTypes.add(MimeType.PNG);
        mimeTypes.add(MimeType.BMP);
        Matisse.from(this)
                .choose(mimeTypes)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(maxSelected)
                .addFilter(new CsImgFilter())
                .gridExpectedSize(getResources().getDimensionPixelSize(FFCSUtils.getDimenFromResource(this, "grid_expected_size")))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(CODE_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_WRITE) {
            // A denial, or an empty result from an interrupted request, leaves the picker closed;
            // tapping the add tile again repeats the request.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImages();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回结果
        FFLog.FFGame.d("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // A cancelled pick or any other request code changes nothing.
        if (requestCode == CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> list = Matisse.obtainPathResult(data);
                // This replaces any items kept from an earlier pick.
                mItems = Matisse.obtainItemResult(data);

                for (String path : list) {
                    // Inserting at size - 1 keeps the add tile last: [add] becomes [a, add] after
                    // adding a, then [a, b, add] after adding b.
                    mImagePathList.add(mImagePathList.size() - 1, path);
                    mImageUploadList.add(path);
                }
                for (String path : mImagePathList) {
                    FFLog.FFGame.d("path : " + path);
                }
                notifyAdapter();
            } else {
                FFLog.FFGame.d("data is null");
            }
        }
    }
}
