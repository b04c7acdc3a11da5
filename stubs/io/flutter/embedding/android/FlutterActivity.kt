// Stand-in for the Flutter embedding's FlutterActivity, which is not served here: the Flutter
// engine is not rebuilt, so this is a plain Activity that lets MainActivity start.
package io.flutter.embedding.android

import android.app.Activity

/**
 * A plain Activity here, while the real FlutterActivity starts a Flutter engine and shows its UI.
 */
open class FlutterActivity : Activity()
