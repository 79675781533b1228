/*
 * Bridges Unity to the Facebook Messenger share dialog. ShareToMessengerNormal builds a generic
 * template holding one element with a URL button, addresses it to the page id held in static
 * state, and shows it through a lazily created singleton MessageDialog. Share outcomes reach Unity
 * asynchronously through UnitySendMessage as the strings "true" or "false". The static
 * callbackManager and the page id are read when a share runs, so both should be assigned before
 * ShareToMessengerNormal is called.
 */
package com.obdaren.facebookmessengerhelper;

import android.net.Uri;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;
import com.facebook.share.model.ShareMessengerURLActionButton;
import com.facebook.share.widget.MessageDialog;
import com.unity3d.player.UnityPlayer;

public class FacebookMessengerHelper {
    /**
     * The Unity GameObject name and method that receive share results; they must match an object
     * and method present in the Unity scene.
     */
    public static final String RECEIVER_OBJECT_NAME = "_FacebookMessengerMessageReceiver";
    public static final String RECEIVER_METHOD_NAME = "OnShareResult";
    public static final String RESULT_TRUE = "true";
    public static final String RESULT_FALSE = "false";

    /**
     * Read by every call to ShareToMessengerNormal, so a value set through
     * setFacebookMessengerPageId applies to all later shares.
     */
    public static String _fbMessengerPageId = "YOUR_MESSENGER_PAGE_ID";

    public static void setFacebookMessengerPageId(String facebookMessengerPageId)
    {
        _fbMessengerPageId = facebookMessengerPageId;
    }

    public static String getFacebookMessengerPageId()
    {
        return _fbMessengerPageId;
    }

    /**
     * Reports success as RESULT_TRUE and both cancel and error as RESULT_FALSE, so Unity cannot
     * tell a cancel apart from an error.
     */
    public class ShareToMessengerNormalCallback implements FacebookCallback<Sharer.Result> {
        @Override
        public void onSuccess(Sharer.Result result) {
            UnityPlayer.UnitySendMessage(FacebookMessengerHelper.RECEIVER_OBJECT_NAME, FacebookMessengerHelper.RECEIVER_METHOD_NAME, FacebookMessengerHelper.RESULT_TRUE);
            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onSuccess : postId=" + result.getPostId());
        }

        @Override
        public void onCancel() {
            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onCancel");
            UnityPlayer.UnitySendMessage(FacebookMessengerHelper.RECEIVER_OBJECT_NAME, FacebookMessengerHelper.RECEIVER_METHOD_NAME, FacebookMessengerHelper.RESULT_FALSE);
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onError:" +error.toString());
            UnityPlayer.UnitySendMessage(FacebookMessengerHelper.RECEIVER_OBJECT_NAME, FacebookMessengerHelper.RECEIVER_METHOD_NAME, FacebookMessengerHelper.RESULT_FALSE);
        }
    }

    public ShareToMessengerNormalCallback shareToMessengerCallback = new ShareToMessengerNormalCallback();

    public static CallbackManager callbackManager;
    public MessageDialog dialog;

    private static FacebookMessengerHelper _instance;

    /**
     * The dialog is bound to the activity that is current at construction; the singleton keeps it,
     * so a later activity change is not reflected.
     */
    public FacebookMessengerHelper()
    {
        dialog = new MessageDialog(UnityPlayer.currentActivity);
    }

    /**
     * Lazy singleton with no synchronization, so the first call should come from one thread.
     */
    public static FacebookMessengerHelper instance() {
        if (_instance == null) {
            _instance = new FacebookMessengerHelper();
            // Registers the member callback under request code 1001 using the callbackManager
            // value at this moment; a later assignment to callbackManager does not change this
            // registration.
            _instance.dialog.registerCallback(callbackManager, _instance.shareToMessengerCallback, 1001);
        }
        return _instance;
    }

    public static String ShareToMessengerNormal(String title, String subtitle, String imageUrl, String urlActionButtonTitle, String url) {
        Log.d("MessengerUnity", "ShareToMessengerNormal: Start");

        ShareMessengerURLActionButton urlActionButton = new ShareMessengerURLActionButton.Builder()
                .setTitle(urlActionButtonTitle)
                .setUrl(Uri.parse(url))
                .build();

        // The same button object serves as both the visible button and the element's default tap
        // action.
        ShareMessengerGenericTemplateElement genericTemplateElement = new ShareMessengerGenericTemplateElement.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setImageUrl(Uri.parse(imageUrl))
                .setButton(urlActionButton)
                .setDefaultAction(urlActionButton)
                .build();

        ShareMessengerGenericTemplateContent genericTemplateContent = new ShareMessengerGenericTemplateContent.Builder()
                .setPageId(_fbMessengerPageId)
                .setGenericTemplateElement(genericTemplateElement)
                .build();

        // canShow is checked by content class, not by the content's field values.
        if (MessageDialog.canShow(genericTemplateContent.getClass())) {
            Log.d("MessengerUnity", "ShareToMessengerNormal: MessageDialog.canShow = true");
            // Forces the singleton to exist so the logging and registration below act on the same
            // instance.
            instance();
            Log.d("MessengerUnity", "instance().callbackManager = " + callbackManager);
            Log.d("MessengerUnity", "instance().shareToMessengerCallback = " + instance().shareToMessengerCallback);

            // Before every show, registers a new anonymous callback with the same Unity reporting
            // as ShareToMessengerNormalCallback, without passing a request code, using the current
            // callbackManager.
            instance().dialog.registerCallback(callbackManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            UnityPlayer.UnitySendMessage(FacebookMessengerHelper.RECEIVER_OBJECT_NAME, FacebookMessengerHelper.RECEIVER_METHOD_NAME, FacebookMessengerHelper.RESULT_TRUE);
                            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onSuccess : postId=" + result.getPostId());
                        }

                        @Override
                        public void onCancel() {
                            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onCancel");
                            UnityPlayer.UnitySendMessage(FacebookMessengerHelper.RECEIVER_OBJECT_NAME, FacebookMessengerHelper.RECEIVER_METHOD_NAME, FacebookMessengerHelper.RESULT_FALSE);
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("MessengerUnity", "ShareToMessengerNormalCallback: onError:" + error.toString());
                            UnityPlayer.UnitySendMessage(FacebookMessengerHelper.RECEIVER_OBJECT_NAME, FacebookMessengerHelper.RECEIVER_METHOD_NAME, FacebookMessengerHelper.RESULT_FALSE);
                        }
                    });
            instance().dialog.show(genericTemplateContent);

            // "true" here only means the dialog was asked to show; the share result arrives later
            // through UnitySendMessage.
            return RESULT_TRUE;
        } else {
            Log.e("MessengerUnity", "ShareToMessengerNormal: MessageDialog.canShow = false");

            // Even when canShow reports false, the dialog is still asked to show; any exception is
            // logged and the method returns "false" either way.
            try {
                instance().dialog.show(genericTemplateContent);
            } catch (Exception ex) {
                Log.e("MessengerUnity", ex.getMessage(), ex);
            }

            return RESULT_FALSE;
        }
    }
}
