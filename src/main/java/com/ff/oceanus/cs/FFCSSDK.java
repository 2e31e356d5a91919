/*
 * Singleton entry point that opens a customer-service UI for a host Activity, either by starting
 * separate activities or by layering panel views onto that Activity's decor view. The
 * three-argument openCS stores the Activity, runs config and network setup, stores the role info,
 * applies its language, then shows a first panel. Each switchTo method creates its panel lazily,
 * adds it to the decor view and pushes it on mViewStack; each remove method detaches its panel,
 * pops the stack's last entry and drops the reference. All view work goes through runOnUi, which
 * does nothing while mGameActivity is null. The host must forward back presses, permission and
 * activity results, and onDestroy here.
 */
package com.ff.oceanus.cs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.ff.oceanus.cs.activity.CustomerServiceActivity;
import com.ff.oceanus.cs.activity.FeedbackListActivity;
import com.ff.oceanus.cs.entity.FFRoleInfo;
import com.ff.oceanus.cs.net.FFCSAPI;
import com.ff.oceanus.cs.net.FFCSHttpUtil;
import com.ff.oceanus.cs.ui.BaseUI;
import com.ff.oceanus.cs.ui.CustomerServiceView;
import com.ff.oceanus.cs.ui.EditFeedbackView;
import com.ff.oceanus.cs.ui.FeedbackListView;
import com.ff.oceanus.cs.ui.FeedbackView;
import com.ff.oceanus.cs.ui.ImgPreviewView;
import com.ff.oceanus.cs.ui.UsingHelpView;
import com.ff.oceanus.cs.utils.FFConfig;
import com.ff.oceanus.cs.utils.LanguageUtils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * FF CS SDK interface.
 */
public class FFCSSDK {

    /**
     * Host whose decor view holds every panel; only the three-argument openCS sets it, and
     * onDestroy clears it, after which runOnUi drops all work.
     */
    public Activity mGameActivity;

    /**
     * Shared with other code through getInstance().getFFRoleInfo(); openCS reads the language back
     * from here.
     */
    private FFRoleInfo mFFRoleInfo;
    /**
     * One cached instance per panel; null means it was never created or has been removed, so the
     * next switch builds a new one.
     */
    private CustomerServiceView mCustomerServiceView;
    private FeedbackListView mFeedbackListView;
    private EditFeedbackView mEditFeedbackView;
    private UsingHelpView mUsingHelpView;
    private FeedbackView mFeedbackView;
    private ImgPreviewView mImgPreviewView;

    /**
     * Panels on screen in the order they were added; the last one is the top and receives back
     * presses. The capacity of 8 is only a starting size, since ArrayDeque grows as needed.
     */
    private Deque<BaseUI> mViewStack = new ArrayDeque<>(8);

    /**
     * Holder idiom: INSTANCE is built when FFCSSDKInstance is first touched, and JVM class
     * initialization makes that thread-safe without locking.
     */
    public static FFCSSDK getInstance() {
        return FFCSSDKInstance.INSTANCE;
    }

    private static class FFCSSDKInstance {
        private static final FFCSSDK INSTANCE = new FFCSSDK();
    }

    /**
     * Loads ffcs.properties before the API and HTTP helpers are set up. It runs on every open call
     * with no guard, so init must tolerate being called again.
     */
    private void initSDK(Activity activity) {
        FFConfig.getInstance().init(activity, "ffcs.properties");
        FFCSAPI.getInstance().init();
        FFCSHttpUtil.getInstance().init();
    }

    public FFRoleInfo getFFRoleInfo() {
        return mFFRoleInfo;
    }

    public void setFFRoleInfo(FFRoleInfo ffRoleInfo) {
        mFFRoleInfo = ffRoleInfo;
    }

    /**
     * Activity-based path: it starts CustomerServiceActivity but leaves mGameActivity unset, so
     * the overlay switch and remove methods do nothing after this path alone.
     */
    private void openCS(final Activity activity, final FFRoleInfo ffRoleInfo) {
        if (activity == null) {
            return;
        }
        if (ffRoleInfo == null) {
            return;
        }
        initSDK(activity);
        setFFRoleInfo(ffRoleInfo);

        Intent intent = new Intent(activity, CustomerServiceActivity.class);
        activity.startActivity(intent);
    }

    /**
     * With false it delegates to the private openCS. With true it starts FeedbackListActivity,
     * with KEY_BACK_TO_MAIN set so that screen knows it was opened directly.
     */
    public void openCSold(final Activity activity, final FFRoleInfo ffRoleInfo, boolean feedbackList) {
        if (!feedbackList) {
            openCS(activity, ffRoleInfo);
            return;
        }

        if (activity == null) {
            return;
        }
        if (ffRoleInfo == null) {
            return;
        }

        initSDK(activity);
        setFFRoleInfo(ffRoleInfo);

        Intent intent = new Intent(activity, FeedbackListActivity.class);
        intent.putExtra(FeedbackListActivity.KEY_BACK_TO_MAIN, true);
        activity.startActivity(intent);
    }

    /**
     * Overlay path. A null activity or null role info returns silently and leaves all state
     * unchanged.
     */
    public void openCS(final Activity activity,
                       final FFRoleInfo ffRoleInfo, boolean feedbackList) {

        if (activity == null) {
            return;
        }
        if (ffRoleInfo == null) {
            return;
        }

        mGameActivity = activity;
        initSDK(activity);

        setFFRoleInfo(ffRoleInfo);
        // The role info read back here is the ffRoleInfo stored on the line above.
        LanguageUtils.setLanguage(mGameActivity, FFCSSDK.getInstance().getFFRoleInfo().getLanguage());

        if (!feedbackList) {
            switchToCustomerService();
        } else {
            switchToFeedbackList();
            // This runs after switchToFeedbackList's runnable in either case. On the UI thread
            // both run at once, and otherwise both are posted in order, so mFeedbackListView
            // already exists when this runs.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (mFeedbackListView != null) {
                        mFeedbackListView.setBackToMain(true);
                        // ARGB string: alpha 0x94 = 148 of 255, about 58% opaque black behind the
                        // list.
                        mFeedbackListView.setBackgroundColor(Color.parseColor("#94000000"));
                    }
                }
            });
        }
    }

    /**
     * Every switchTo method follows this pattern. The contains check makes repeat calls no-ops:
     * calling this twice leaves one stack entry and avoids adding a view that already has a
     * parent, which addView rejects.
     */
    public void switchToCustomerService() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                if (mCustomerServiceView == null) {
                    mCustomerServiceView = CustomerServiceView.newInstance(rootView);
                }
                if (mViewStack.contains(mCustomerServiceView)) return;
                rootView.addView(mCustomerServiceView);
                mViewStack.addLast(mCustomerServiceView);
            }
        });
    }

    public void switchToFeedbackList() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                if (mFeedbackListView == null) {
                    mFeedbackListView = FeedbackListView.newInstance(rootView);
                }
                if (mViewStack.contains(mFeedbackListView)) return;
                rootView.addView(mFeedbackListView);
                mViewStack.addLast(mFeedbackListView);
            }
        });
    }

    public void switchToFeedEdit() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                if (mEditFeedbackView == null) {
                    mEditFeedbackView = EditFeedbackView.newInstance(rootView);
                }
                if (mViewStack.contains(mEditFeedbackView)) return;
                rootView.addView(mEditFeedbackView);
                mViewStack.addLast(mEditFeedbackView);
            }
        });
    }

    public void switchToUsingHelp() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                if (mUsingHelpView == null) {
                    mUsingHelpView = UsingHelpView.newInstance(rootView);
                }
                if (mViewStack.contains(mUsingHelpView)) return;
                rootView.addView(mUsingHelpView);
                mViewStack.addLast(mUsingHelpView);
            }
        });
    }

    public void switchToFeedback() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                if (mFeedbackView == null) {
                    mFeedbackView = FeedbackView.newInstance(rootView);
                }
                if (mViewStack.contains(mFeedbackView)) return;
                rootView.addView(mFeedbackView);
                mViewStack.addLast(mFeedbackView);
            }
        });

    }

    /**
     * Unlike the other panels, this one is built directly and added full-screen. The path is
     * applied only when the panel is newly added, so a second call while it is showing ignores
     * localPath.
     */
    public void switchToImgPreview(final String localPath) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                if (mImgPreviewView == null) {
                    mImgPreviewView = new ImgPreviewView(mGameActivity);
                }
                if (mViewStack.contains(mImgPreviewView)) return;
                rootView.addView(mImgPreviewView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mImgPreviewView.setImagePath(localPath);
                mViewStack.addLast(mImgPreviewView);
            }
        });

    }

    /**
     * Every remove method follows this pattern. pollLast drops whatever entry is last, so call it
     * only while this panel is on top of the stack.
     */
    public void removeImgPreview() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mImgPreviewView != null) {
                    ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                    rootView.removeView(mImgPreviewView);
                    mViewStack.pollLast();
                    // Clearing the field means the next switchToImgPreview builds a fresh view.
                    mImgPreviewView = null;
                }
            }
        });

    }

    public void removeCustomerServiceView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mCustomerServiceView != null) {
                    ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                    rootView.removeView(mCustomerServiceView);
                    mViewStack.pollLast();
                    mCustomerServiceView = null;
                }
            }
        });

    }

    public void removeFeedbackList() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mFeedbackListView != null) {
                    ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                    rootView.removeView(mFeedbackListView);
                    mViewStack.pollLast();
                    mFeedbackListView = null;
                }
            }
        });
    }

    public void removeUsingHelp() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mUsingHelpView != null) {
                    ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                    rootView.removeView(mUsingHelpView);
                    mViewStack.pollLast();
                    mUsingHelpView = null;
                }
            }
        });
    }

    public void removeFeedbackView() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mFeedbackView != null) {
                    ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                    rootView.removeView(mFeedbackView);
                    mViewStack.pollLast();
                    mFeedbackView = null;
                }
            }
        });
    }

    public void removeEditFeedback() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mEditFeedbackView != null) {
                    ViewGroup rootView = (ViewGroup) mGameActivity.getWindow().getDecorView();
                    rootView.removeView(mEditFeedbackView);
                    mViewStack.pollLast();
                    mEditFeedbackView = null;
                }
            }
        });
    }

    /**
     * runOnUiThread runs the task at once when called on the UI thread and posts it otherwise.
     * With no activity, the task is dropped without running.
     */
    public void runOnUi(Runnable runnable) {
        Activity activity = mGameActivity;
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * @return true if need exit, otherwise false
     */
    public boolean onBackPressed() {
        // An empty stack means no panel is open, so the host should handle back itself. Otherwise
        // only the top panel is told, and the host must not exit.
        if (mViewStack.isEmpty()) {
            return true;
        }
        mViewStack.getLast().onBackPressed();
        return false;
    }

    /**
     * Refresh feedback list.
     */
    public void refreshFeedbackList() {
        // Local copies fix the activity and view at call time, so a later onDestroy or
        // removeFeedbackList that clears the fields cannot make the runnable dereference null.
        Activity activity = mGameActivity;
        final FeedbackListView feedbackListView = mFeedbackListView;
        if (activity != null && feedbackListView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    feedbackListView.refreshList();
                }
            });
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the edit panel takes permission results; they are dropped if it does not currently
        // exist.
        EditFeedbackView editFeedbackView = mEditFeedbackView;
        if (editFeedbackView != null) {
            editFeedbackView.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Activity results reach the edit panel in the same way, and nothing happens when it is
        // absent.
        EditFeedbackView editFeedbackView = mEditFeedbackView;
        if (editFeedbackView != null) {
            editFeedbackView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Drops all references and empties the stack. After this, runOnUi ignores all tasks until
     * openCS supplies an activity again.
     */
    public void onDestroy() {
        mGameActivity = null;
        mFFRoleInfo = null;
        mViewStack.clear();
        mCustomerServiceView = null;
        mFeedbackListView = null;
        mEditFeedbackView = null;
        mUsingHelpView = null;
        mFeedbackView = null;
        mImgPreviewView = null;
    }

    /**
     * Private so getInstance is the only way to obtain the shared object.
     */
    private FFCSSDK() {}
}
