// Stand-in for Unity's UnityPlayerActivity: the game's launcher activity, here a plain Activity with no engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
