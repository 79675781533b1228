// Stand-in for Firebase's Unity activity (com.google.firebase.MessagingUnityPlayerActivity), which no registry
// serves; it adds nothing to the Unity activity here.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
