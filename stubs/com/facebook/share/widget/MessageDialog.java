// Stand-in for the Facebook SDK's Messenger dialog (not served): it shares through the Messenger app when the device
// has it, starting Messenger's share for result under the dialog's request code, and hands the result that comes
// back through the callback manager to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareMessengerGenericTemplateContent;
import com.facebook.share.model.ShareMessengerGenericTemplateElement;

public class MessageDialog {
    public static final String MESSENGER_PACKAGE = "com.facebook.orca";
    public static final String EXTRA_POST_ID = "com.facebook.share.POST_ID";
    public static final String EXTRA_ERROR = "com.facebook.share.ERROR";

    private final Activity activity;
    private int requestCode = 0xfacf;

    public MessageDialog(Activity activity) {
        this.activity = activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * contentType is ignored here and only the Messenger package being installed decides, while
     * the SDK also checks that the installed Messenger supports that content.
     */
    public static boolean canShow(Class<?> contentType) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(MESSENGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        registerCallback(callbackManager, callback, requestCode);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        this.requestCode = requestCode;
        // A callback manager of any other class is skipped without a word, after the request code
        // has already changed, while the SDK throws a FacebookException for it.
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            return;
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareMessengerGenericTemplateContent content) {
        if (!canShow(content.getClass())) {
            throw new FacebookException("Messenger is not installed");
        }
        ShareMessengerGenericTemplateElement element = content.getGenericTemplateElement();
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setPackage(MESSENGER_PACKAGE)
                .putExtra("page_id", content.getPageId())
                .putExtra("title", element.getTitle())
                .putExtra("subtitle", element.getSubtitle())
                .putExtra("image_url", String.valueOf(element.getImageUrl()))
                .putExtra("button_title", element.getButton().getTitle())
                .putExtra("button_url", String.valueOf(element.getButton().getUrl()))
                .putExtra("default_action_url", String.valueOf(element.getDefaultAction().getUrl()));
        activity.startActivityForResult(intent, requestCode);
    }
}
