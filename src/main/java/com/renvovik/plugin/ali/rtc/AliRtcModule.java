/*
 * Exposes call functions to uni-app JavaScript and provides one shared DingRtcEngine to the call
 * screen. startVideoCall and startVoiceCall store the JSON and mode and make this instance the
 * static aliRtcModule. They then check the camera permission (video only) and the microphone
 * permission before launching AliAtcActivity for result; if a permission has to be requested, the
 * chain resumes in onRequestPermissionsResult. Engine events go to rtcListener, which passes them
 * to registered handlers, and onActivityResult forwards the screen's status JSON to the callback
 * set by addRliRtcCallback. isCall decides whether a permission answer continues a call launch or
 * answers a standalone permission query.
 */
package com.renvovik.plugin.ali.rtc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.mitabex.rtc.DingRtcEngine;
import com.renvovik.plugin.ali.rtc.base.OnNotifyListener;
import com.renvovik.plugin.ali.rtc.base.PermissionUtil;
import com.renvovik.plugin.ali.rtc.base.RtcEngineEventHandler;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class AliRtcModule extends UniModule{

    /**
     * Static handle the call screen uses to reach this module; it is set only when a call is
     * started through one of the start methods.
     */
    public static AliRtcModule aliRtcModule;
    private RtcUser remoteUser;
    private String TAG = "aliRTC";
    /**
     * Mode codes passed as the "mode" extra; AliAtcActivity treats anything other than MODE_VIDEO
     * as a voice call.
     */
    public static final String MODE_VIDEO = "00";
    public static final String MODE_VOICE = "01";
    private OnNotifyListener listener;
    private DingRtcEngine engine;
    private Context context;

    private UniJSCallback callback;
    private final int REQUEST_CODE_PERMISSIONS_CAMERA = 1 ;
    private final int REQUEST_CODE_PERMISSIONS_RECORD_AUDIO = 2 ;
    private final int ACTIVITY_RESULT_CODE = 3;
    public String json = "";
    public String mode = "";
    /**
     * Callback of the most recent isCameraPermission or isRecordAudioPermission query; it is used
     * only while isCall is false.
     */
    private JSCallback jsCallback;
    private UniJSCallback logCallback;
    /**
     * True while a permission request belongs to a call launch; false after a standalone
     * permission query.
     */
    private boolean isCall = true;


    public RtcUser getRemoteUser() {
        return remoteUser;
    }

    public void setRemoteUser(RtcUser remoteUser) {
        this.remoteUser = remoteUser;
    }

    /**
     * The only listener attached to the engine; handlers added to or removed from it receive its
     * events.
     */
    private RtcEngineEventListener rtcListener = new RtcEngineEventListener();
    private boolean shareScreen = false;

    public boolean isShareScreen() {
        return shareScreen;
    }

    public void setShareScreen(boolean shareScreen) {
        this.shareScreen = shareScreen;
    }

    @UniJSMethod(uiThread = true)
    public void initRTCSdk(){
        context = mUniSDKInstance.getContext();
        engine = DingRtcEngine.create(context, "");
        // Attached right after creation, so every later engine event passes through rtcListener.
        engine.setRtcEngineEventListener(rtcListener);
        // Audio is published and all remote audio and video are subscribed by default; the call
        // screen adds only the video settings.
        engine.publishLocalAudioStream(true);
        engine.subscribeAllRemoteAudioStreams(true);
        engine.subscribeAllRemoteVideoStreams(true);
        log("initRTCSdk");
    }

    public DingRtcEngine getEngine() {
        // Creates the engine on first use. The call screen's stop clears only the screen's own
        // reference, so later calls here keep returning this engine.
        if (engine == null) {
            initRTCSdk();
        }
        return engine;
    }

    public void registerEventHandler(RtcEngineEventHandler eventHandler) {
        this.rtcListener.addHandler(eventHandler);
    }

    public void removeEventHandler(RtcEngineEventHandler eventHandler) {
        this.rtcListener.removeHandler(eventHandler);
    }

    @UniJSMethod(uiThread = true)
    public void startVideoCall(String json){
        log("加入视频通话：" + json);
        context = mUniSDKInstance.getContext();
        // Permission requests and startActivityForResult need an Activity context; without one,
        // the call start is skipped.
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity){
            AliRtcModule.aliRtcModule = this;
            checkPermission(json, MODE_VIDEO);
        }
    }


    @UniJSMethod(uiThread = true)
    public void addRliRtcCallback(UniJSCallback callback){
        context = mUniSDKInstance.getContext();
        this.callback = callback;
    }

    @UniJSMethod(uiThread = false)
    public void addLogCallback(UniJSCallback callback){
        logCallback = callback;
    }

    public void log(String msg){
        Log.v(TAG,msg);
        if (logCallback != null){
            // invokeAndKeepAlive keeps the JavaScript callback usable for every later log line.
            logCallback.invokeAndKeepAlive(msg);
        }
    }

    @UniJSMethod(uiThread = true)
    public void startVoiceCall(String json){
        log("加入语音通话：" + json);
        context = mUniSDKInstance.getContext();
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity){
            AliRtcModule.aliRtcModule = this;
            checkPermission(json, MODE_VOICE);
        }
    }

    @UniJSMethod(uiThread = true)
    public void hangUp(){
        log("AliRtcModule hangUp()");
        // Does nothing until a call screen has registered a listener.
        if (listener != null) listener.onHangUp();
    }

    public void setOnNotifyListener(OnNotifyListener listener) {
        this.listener = listener;
    }

    private void checkPermission(String json,String mode){
        // Stored so the permission callbacks can resume the launch with these values after the
        // user answers.
        this.json = json;
        this.mode = mode;
        isCall = true;
        checkPluginPermission();
    }


    private void checkPluginPermission() {
        // A false check stops the launch here; it continues from onRequestPermissionsResult once
        // the user answers. A voice call skips the camera check.
        if (mode.equals(MODE_VIDEO) && !checkCameraPermission())
            return;
        if (!checkRecordAudioPermission())
            return;

        toNextPage(json,mode);
    }

    public void toNextPage(String json, String mode) {
        // The "json" and "mode" extras are what AliAtcActivity reads in initRTCSdk and addChannel.
        Intent intent = new Intent(context, AliAtcActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("mode", mode);
        // Opened in the page's own task: a new-task launch would hand back a cancelled result at
        // once, and the call's status would never reach the page.
        ((Activity)context).startActivityForResult(intent,ACTIVITY_RESULT_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, for example when the screen finishes without calling
        // setResult, are dropped.
        if(resultCode != Activity.RESULT_OK)return;
        switch (requestCode) {
            case ACTIVITY_RESULT_CODE:
                // Sends the "data" JSON built by the screen's setRtcResult to the callback from
                // addRliRtcCallback.
                callback.invokeAndKeepAlive(data.getStringExtra("data"));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS_CAMERA:
                // An empty grantResults array counts as a denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast("相机权限被禁止");
                    // A standalone query answers false. A call launch instead shows a dialog that
                    // leads to the app's settings, and the call is not started.
                    if(!isCall){
                        jsCallback.invoke(false);
                    }else{
                        showDialog("该功能需要获取相机权限才能正常使用！");
                    }
                }else{
                    if(isCall){
                        // After the camera is granted, the call still needs the microphone; if
                        // that check has to ask, the launch continues in the RECORD_AUDIO branch.
                        if(checkRecordAudioPermission())
                            toNextPage(json,mode);
                    }else{
                        jsCallback.invoke(true);
                    }

                    toast("相机权限被允许");
                }
                break;
            case REQUEST_CODE_PERMISSIONS_RECORD_AUDIO:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toast("麦克风权限被禁止");
                    if(!isCall){
                        jsCallback.invoke(false);
                    }else{
                        showDialog("该功能需要获取麦克风权限才能正常使用！");
                    }
                }else {
                    // The microphone is the last permission in the chain, so granting it completes
                    // the call launch.
                    if(isCall){
                        toNextPage(json,mode);
                    }else{
                        jsCallback.invoke(true);
                    }
                    toast("麦克风权限被允许");
                }
                break;
        }
    }

    private void toast(String toast){
        Toast.makeText(mUniSDKInstance.getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    private boolean checkCameraPermission(){
       return PermissionUtil.request((Activity) mUniSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS_CAMERA);
    }

    private boolean checkRecordAudioPermission(){
       return PermissionUtil.request((Activity)mUniSDKInstance.getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS_RECORD_AUDIO);
    }

    @UniJSMethod(uiThread = true)
    public void isCameraPermission(JSCallback callback){
        jsCallback = callback;
        isCall = false;
        // If the permission is already held, the answer is true at once; otherwise it comes later
        // from onRequestPermissionsResult through jsCallback.
        if(PermissionUtil.request((Activity)mUniSDKInstance.getContext(), new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSIONS_CAMERA)){
            callback.invoke(true);
        }
    }
    @UniJSMethod(uiThread = true)
    public void isRecordAudioPermission(JSCallback callback){
        jsCallback = callback;
        isCall = false;
        if(PermissionUtil.request((Activity)mUniSDKInstance.getContext(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_PERMISSIONS_RECORD_AUDIO)){
            callback.invoke(true);
        }
    }




    private void showDialog(String message) {
        // The dialog cannot be dismissed without choosing a button; confirming opens the app's
        // system settings page.
        new AlertDialog.Builder(mUniSDKInstance.getContext())
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    goIntentSetting((Activity) mUniSDKInstance.getContext());
                    dialog.dismiss();
                })
                .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static void goIntentSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        // Failures to open settings are only printed, so the dialog closes without further effect.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
