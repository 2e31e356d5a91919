/*
 * Feedback form where the player types a description and an optional contact and attaches up to
 * three images, then submits them. Image picking goes through a storage-permission check and then
 * the Matisse picker, started on the game activity. The host must forward
 * onRequestPermissionsResult and onActivityResult here, because this is a view and not an
 * activity. Two image lists are kept: one for the grid, with an "add" placeholder always last, and
 * one for upload, holding only real paths. Submission reads the feedback type that the category
 * menu stored in FFCSAPI and shows a result dialog; only a successful commit closes the form.
 */
package com.ff.oceanus.cs.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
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
 * @describe: 反馈内容编辑
 */
public class EditFeedbackView extends RelativeLayout implements BaseUI {

    /**
     * Description text; submission requires it non-empty and at least
     * FFCSConstants.FEEDBACK_MIN_CHARS long after trimming.
     */
    private EditText mEtDes;
    private EditText mEtContact;
    /**
     * Paths sent with the feedback; index i matches grid position i, since the grid list only adds
     * the placeholder at the end.
     */
    private List<String> mImageUploadList = new ArrayList<>(MAX_IMG_SELECTED);
    /**
     * Grid contents: selected paths followed by the "ffcs_icon_add" placeholder, so its size is
     * the image count plus one.
     */
    private List<String> mImagePathList;
    private ImageAdapter mImageAdapter;
    /**
     * Picker items from the most recent pick only; each new result replaces it.
     */
    private List<Item> mItems;
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_WRITE = 50001;
    private static final int MAX_IMG_SELECTED = 3;
    /**
     * Request code for the picker activity, matched in onActivityResult.
     */
    private static final int CODE_PICK_IMAGE = 100;

    public EditFeedbackView(Context context) {
        super(context);
    }

    public EditFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same sizing as the menu: 80% of the parent width and 90% of its height, so the parent must
     * already be measured.
     */
    public static EditFeedbackView newInstance(ViewGroup parent) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final int contentId = FFCSUtils.getLayoutIdFromResource(context,
                "ffcs_view_feedback_edit");
        final EditFeedbackView view = (EditFeedbackView) inflater.inflate(contentId,
                parent, false);

        final RelativeLayout llRoot =
                view.findViewById(FFCSUtils.getIdFromResource(context, "rl_content_edit"));
        final ViewGroup.LayoutParams rootLinearLayoutParams = llRoot.getLayoutParams();
        rootLinearLayoutParams.width = (int) (parent.getWidth() * 0.8);
        rootLinearLayoutParams.height = (int) (parent.getHeight() * 0.90);
        llRoot.setLayoutParams(rootLinearLayoutParams);

        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // An empty listener makes the whole view clickable, so taps do not fall through to views
        // behind the form.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        initView();
    }

    private void initView() {

        mEtDes = findViewById(FFCSUtils.getIdFromResource(getContext(), "ffcs_et_feedback"));
        GridView gvImages = FFCSUtils.findView(this, "ffcs_gv_image");
        mEtContact = FFCSUtils.findView(this, "ffcs_et_contact");
        FFCSUtils.findView(this, "ffcs_btn_sure").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String des = mEtDes.getText().toString().trim();
                if (TextUtils.isEmpty(des)) {
                    String tip = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_input_tip");
                    Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Length is counted on the trimmed text, so spaces around the description do not
                // count toward the minimum.
                if (des.length() < FFCSConstants.FEEDBACK_MIN_CHARS) {
                    String tip = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_minimum_chars");
                    Toast.makeText(getContext(), tip, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The contact may be empty; it is passed on as typed, without validation.
                String mobile = mEtContact.getText().toString().trim();

                commitNewFeedback(des, mobile);

            }
        });

        FFCSUtils.findView(this, "ffcs_title_close").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any typed text or attached image asks for confirmation before discarding; an
                // empty form closes at once.
                if (checkInput()) {
                    showBackNotify();
                    return;
                }
                FFCSSDK.getInstance().removeEditFeedback();
            }
        });
        mImagePathList = new ArrayList<>(MAX_IMG_SELECTED + 1);
        mImagePathList.add("ffcs_icon_add");
        mImageAdapter = new ImageAdapter(getContext(), mImagePathList);
        gvImages.setAdapter(mImageAdapter);
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FFLog.FFGame.d("onItemClick :" + position);
                FFLog.FFGame.d("mImagePathList.size() :" + mImagePathList.size());
                // The last cell is always the placeholder; e.g. with two images the size is 3 and
                // position 2 opens the picker, while 0 and 1 open a preview.
                if (position == mImagePathList.size() - 1) {
                    requestPermission();
                } else {
                    FFCSSDK.getInstance().switchToImgPreview(mImagePathList.get(position));
                }
            }
        });
        mImageAdapter.setOnDeleteListener(new OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(View view, int position) {
                FFLog.FFGame.d("OnItemDeleteClickListener : " + position);
                // Removes the same index from mItems and the upload list, each only when the index
                // is in range; this handler does not touch mImagePathList.
                if (mItems != null) {
                    if (position >= 0 && position < mItems.size()) {
                        mItems.remove(position);
                    }
                }
                if (position >= 0 && position < mImageUploadList.size()) {
                    mImageUploadList.remove(position);
                }
            }
        });
    }

    /**
     * 检查是否有输入内容
     */
    private boolean checkInput() {
        String des = mEtDes.getText().toString().trim();
        String contact = mEtContact.getText().toString().trim();
        // Whitespace-only text counts as empty; a single attached image is enough to count as
        // input.
        return !TextUtils.isEmpty(des) || !TextUtils.isEmpty(contact) || mImageUploadList.size() > 0;
    }

    private void showBackNotify() {
        // The dialog is built on the game activity, not on this view's context.
        final FFDialog.Builder builder = new FFDialog.Builder(FFCSSDK.getInstance().mGameActivity);
        String msg = FFCSUtils.getStringFromResource(getContext(), "ffcs_feedback_back_tip");
        String yes = FFCSUtils.getStringFromResource(getContext(), "ffcs_yes");
        String no = FFCSUtils.getStringFromResource(getContext(), "ffcs_no");
        String title = FFCSUtils.getStringFromResource(getContext(), "ffcs_hint");
        builder.setMessage(msg)
                .setTitle(title)
                .setNegativeButton(yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                builder.dismiss();
                                FFCSSDK.getInstance().removeEditFeedback();
                            }
                        })
                .setPositiveButton(no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * 提交反馈
     */
    private void commitNewFeedback(String des, String contact) {
        // The type was stored by the category menu before this screen was opened.
        final int type = FFCSAPI.getInstance().getFeedbackType();
        FFCSAPI.getInstance().commitFeedback(getContext().getApplicationContext(),
                FFCSSDK.getInstance().getFFRoleInfo(), 0, type,
                des, mImageUploadList, contact, new FFCSCallBack() {
                    @Override
                    public void onSuccess(final String result) {
                        // Both callbacks show their dialogs through runOnUi, so the dialog code
                        // runs on the UI thread.
                        FFCSSDK.getInstance().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    FFResult ffResult = new FFResult(result);
                                    // Only code 0 counts as success; any other parsed code shows
                                    // the failure dialog and leaves the form open for a retry.
                                    if (ffResult.getCode() == FFResultCode.RESULT_SUCCESS) {
                                        final FeedResultDialog.Builder builder =
                                                new FeedResultDialog.Builder(FFCSSDK.getInstance().mGameActivity,
                                                        FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_SUCCESS);
                                        String title = FFCSUtils.getStringFromResource(getContext(), "ffcs_hint");
                                        // The success dialog cannot be dismissed by tapping
                                        // outside, so the player has to press its button, which
                                        // closes the form.
                                        builder.setCanceledOnTouchOutside(false)
                                                .setTitle(title)
                                                .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        builder.dismiss();
                                                        FFCSSDK.getInstance().removeEditFeedback();
                                                    }
                                                }).create().show();
                                    } else {
                                        final FeedResultDialog.Builder builder =
                                                new FeedResultDialog.Builder(getContext(),
                                                        FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_FAIL);
                                        String title = FFCSUtils.getStringFromResource(getContext(), "ffcs_hint");
                                        // The failure dialog can be dismissed by tapping outside,
                                        // and it keeps the form and its contents.
                                        builder.setCanceledOnTouchOutside(true)
                                                .setTitle(title)
                                                .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        builder.dismiss();
                                                    }
                                                }).create().show();
                                    }
                                } catch (JSONException e) {
                                    // Unparseable result JSON shows the failure dialog.
                                    e.printStackTrace();
                                    onError(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        FFCSSDK.getInstance().runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                final FeedResultDialog.Builder builder = new FeedResultDialog.Builder(getContext(), FeedResultDialog.Builder.DIALOG_TYPE_COMMIT_FAIL);
                                String title = FFCSUtils.getStringFromResource(getContext(), "ffcs_hint");
                                builder.setCanceledOnTouchOutside(true)
                                        .setTitle(title)
                                        .setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                builder.dismiss();
                                            }
                                        })
                                        .create().show();

                            }
                        });

                    }
                });

    }

    private void requestPermission() {
        // Before Android M, storage permission is granted at install, so the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int writePermission =
                    ContextCompat.checkSelfPermission(this.getContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED) {

                // Picking resumes only when the host forwards the permission result to
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        FFCSSDK.getInstance().mGameActivity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_WRITE);

            } else {
                pickImages();
            }
        } else {
            pickImages();
        }
    }

    private void pickImages() {
        // A size above 3 means three images plus the placeholder, so nothing more can be added.
        if (mImagePathList.size() > MAX_IMG_SELECTED) return;

        // Slots left equal 3 minus the current images; e.g. one image gives size 2 and realMax 2,
        // and an empty grid gives 3.
        int realMax = MAX_IMG_SELECTED  - (mImagePathList.size() - 1);
        Set<MimeType> mimeTypes = new ArraySet<>(MAX_IMG_SELECTED);
        mimeTypes.add(MimeType.JPEG);
        mimeTypes.add(MimeType.PNG);
        mimeTypes.add(MimeType.BMP);
        // Opened for a result on the game activity, so the selection comes back through the
        // forwarded onActivityResult with CODE_PICK_IMAGE.
        Matisse.from(FFCSSDK.getInstance().mGameActivity)
                .choose(mimeTypes)
                .theme(R.style.Matisse_Dracula)
                .countable(true)
                .maxSelectable(realMax)
                .addFilter(new CsImgFilter())
                .gridExpectedSize(getResources().getDimensionPixelSize(FFCSUtils.getDimenFromResource(getContext(), "grid_expected_size")))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                .forResult(CODE_PICK_IMAGE);
    }

    private void notifyAdapter() {
        // Hands the list to the adapter again before the refresh, so the grid redraws from the
        // current paths.
        mImageAdapter.setImagePathList(mImagePathList);
        mImageAdapter.notifyDataSetChanged();
    }


    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_WRITE) {
            // Only the first grant result is checked, and a denial does nothing further.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImages();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FFLog.FFGame.d("onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // A cancelled pick returns a code other than RESULT_OK and changes nothing.
        if (requestCode == CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null) {

                List<String> strings = Matisse.obtainPathResult(data);
                mItems = Matisse.obtainItemResult(data);
                // Each new path goes before the placeholder and to the end of the upload list, so
                // the indices stay aligned; e.g. [a, add] plus b and c becomes [a, b, c, add].
                for (String path : strings) {
                    // keep the "add" placeholder as the last entry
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

    @Override
    public void onBackPressed() {
        // Back follows the same confirm-or-close rule as the close button.
        if (checkInput()) {
            showBackNotify();
            return;
        }
        FFCSSDK.getInstance().removeEditFeedback();
    }
}
