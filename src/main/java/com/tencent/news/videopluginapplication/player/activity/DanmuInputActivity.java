/*
 * Shows a text box for typing a danmu over video, opens the soft keyboard at start, and closes
 * itself when the background is tapped, the keyboard goes away or the configuration changes. The
 * send key stores the text in danmuString. If no user info is available, it sets loginToDo and
 * asks VideoPluginClient to log in, and loginSuccess later reads loginToDo to finish the submit.
 * submitDanmu passes the text to the static sSubmitListener. Every call to finish in this class
 * goes through hideKeyboardAndFinish, so the keyboard is hidden before the screen closes.
 */
package com.tencent.news.videopluginapplication.player.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.news.dynamicload.Lib.DLBasePluginActivity;
import com.tencent.news.dynamicload.Lib.IDLProxyActivity;
import com.tencent.news.dynamicload.pluginInterface.video.QLoginCallback;
import com.tencent.news.dynamicload.pluginInterface.video.VideoPluginClient;
import com.tencent.news.videopluginapplication.R;
import com.tencent.news.dynamicload.pluginInterface.video.OnSubmitDanmuListener;
import com.tencent.news.videopluginapplication.player.utils.Log;
import com.tencent.news.videopluginapplication.player.view.InputMethodEventView;

/**
 * Also acts as the QLoginCallback passed to VideoPluginClient.triggerLogin, so login results come
 * back to this same instance.
 */
public class DanmuInputActivity extends DLBasePluginActivity implements IDLProxyActivity,QLoginCallback {
    // loginToDo value: submit the pending danmu once login succeeds
    private static final int LOGIN_TO_SUBMIT_DANMU = 1;
    LinearLayout inputLayout;
    InputMethodEventView allLayout;
    EditText inputEdit;
    int minBottom =  Integer.MAX_VALUE;
    int minHeight =  Integer.MAX_VALUE;
    
    /**
     * Stays 0 until a send happens with no user info, and loginSuccess acts only when it holds
     * LOGIN_TO_SUBMIT_DANMU.
     */
    int loginToDo;
    String danmuString;
    
    /**
     * Stays false until the keyboard is reported open, so a close event that arrives before the
     * keyboard has ever opened does not end the screen.
     */
    private boolean  autoFinish = false;

    /** Set by the host's showDialog before it starts this screen: where a written danmu goes. */
    public static OnSubmitDanmuListener sSubmitListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(1);
        
        int orientation = getResources().getConfiguration().orientation;        
        Log.v("limoli", "screen orientation : " + orientation + " land: 0");

        // The fullscreen flag is added before setContentView, and only when the screen starts in
        // landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_danmu_input);
        // initView must run first, because applyTheme and initListener use inputLayout, inputEdit
        // and allLayout, which stay null until it assigns them.
        initView();
        applyTheme();
        initListener();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(1);
    }
    
    public void quitActivity() {

    }
    
    private void initView() {
        inputLayout = (LinearLayout) findViewById(R.id.input_layout);
        inputEdit = (EditText) findViewById(R.id.input_text);
        // The box takes focus before showSoftInput so the keyboard has a focused editor to attach
        // to.
        inputEdit.requestFocus();
        allLayout = (InputMethodEventView) findViewById(R.id.all_layout);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        IMMResult result = new IMMResult();
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED, result);
    }

    public void applyTheme() {
        boolean night = VideoPluginClient.isNightTheme();
        if (night) {
            inputLayout.setBackgroundColor(getResources().getColor(R.color.night_danmu_input_layout_input_layout_bg));
            setBackgroundKeepPadding(inputEdit, R.drawable.night_danmu_input_bg);
            inputEdit.setTextColor(getResources().getColor(R.color.white));
        } else {
            inputLayout.setBackgroundColor(getResources().getColor(R.color.danmu_input_layout_input_layout_bg));
            setBackgroundKeepPadding(inputEdit, R.drawable.danmu_input_bg);
            inputEdit.setTextColor(getResources().getColor(R.color.black));
        }
    }
    
    /**
     * Setting a background resource can replace the view's padding with the drawable's own
     * padding, so the four values are read first and written back after.
     */
    private void setBackgroundKeepPadding(View target, int resId) {
        if (target != null) {
            int phyPaddingBottom = target.getPaddingBottom();
            int phyPaddingTop = target.getPaddingTop();
            int phyPaddingLeft = target.getPaddingLeft();
            int phyPaddingRight = target.getPaddingRight();
            target.setBackgroundResource(resId);
            target.setPadding(phyPaddingLeft, phyPaddingTop, phyPaddingRight, phyPaddingBottom);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // A configuration change ends up in hideKeyboardAndFinish, the same as a tap on the
        // background or the keyboard closing.
        hideKeyboardAndFinish();
    }
    
    private void initListener() {
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any other editor action is ignored, but the method still returns true for every
                // action, so all of them count as handled.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Kept in a field rather than a local so that loginSuccess can submit the same
                    // text after the login round trip.
                    danmuString = v.getText().toString();
                    // login first if needed, then submit the danmu
                    if (!VideoPluginClient.isUserInfoAvailable()) {
                        loginToDo = LOGIN_TO_SUBMIT_DANMU;
                        VideoPluginClient.triggerLogin(DanmuInputActivity.this);
                    } else {
                        submitDanmu();
                    }
                }                
                
				return true;
            }
           
        });
        allLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();

            }
        });
        allLayout.setmInputMethodChangeLinstener(new InputMethodEventView.InputMethodChangeLinstener() {
            
            @Override
            public void onInputMethodOpen(int height) {
                autoFinish = true;
            }
            
            @Override
            public void onInputMethodClose() {
            	// This comes into play when the user dismisses the keyboard, for example with the
            	// back key, once it has opened: the screen closes along with it.
            	if(autoFinish){
            		hideKeyboardAndFinish();
            	}
            }
        });
        
    }

    private void submitDanmu() {
        // Empty text or an empty cookie does nothing at all, and the screen stays open with the
        // text still in the box.
        if (!TextUtils.isEmpty(danmuString) && !TextUtils.isEmpty(VideoPluginClient.getCookieStr())) {
            if(null != sSubmitListener)
                sSubmitListener.onSubmitDanmu(danmuString, true);
            hideKeyboardAndFinish();
        }
    }

    /** Closes this screen: the keyboard is hidden first. */
    private void hideKeyboardAndFinish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This uses the text box's window token, so it hides the keyboard that showSoftInput
        // opened for this window.
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    /**
     * The cookie argument is not used; submitDanmu reads the cookie from VideoPluginClient itself.
     */
    public void loginSuccess(String cookie) {
        switch (loginToDo) {
        case LOGIN_TO_SUBMIT_DANMU:
            submitDanmu();
            break;
        }

    }

    /**
     * Nothing happens on failure, so the screen stays open with the text, and loginToDo keeps its
     * value.
     */
    public void loginFailed() {
        
    }
    
    // Receives the result code of showSoftInput
    class IMMResult extends ResultReceiver {
        
        /**
         * -1 means no result has arrived yet.
         */
        public int  result = -1;
       
        public IMMResult() {
            // With a null handler, onReceiveResult runs directly on whichever thread delivers the
            // result, not on the main thread.
            super(null);
        }
        
        @Override 
        public void onReceiveResult(int  r, Bundle  data) {
            com.tencent.news.videopluginapplication.player.utils.Log.v("keyboardresult", "" + r);
            result = r;
        }
        
        /**
         * This polls every 100 ms and blocks the calling thread. If no result ever arrives, it
         * sleeps at 0, 100, 200, 300 and 400 ms, sleep reaches 500, the loop stops and it returns
         * -1.
         */
        public int  getResult() {
            try{
                int  sleep = 0;
                while(result == -1 && sleep < 500){
                    Thread.sleep(100);
                    sleep+=100;
                }
            } catch (InterruptedException ie){
                // After an interrupt, this logs the message and returns whatever result holds at
                // that moment, which may still be -1.
                com.tencent.news.videopluginapplication.player.utils.Log.e("IMMResult", ie.getMessage());
            }
            
            return  result;
        }
    }


    @Override
    public boolean onSuperKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onSuperKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean isGesture() {
        return false;
    }

    /**
     * These overrides return null, so anyone who calls them on this activity gets null for the
     * host service, the context and the inflater.
     */
    @Override
    public Object getHostSystemService(String name) {
        return null;
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public LayoutInflater getHostLayoutInflater() {
        return null;
    }

}
