/*
 * Activity with no code of its own, inheriting all behaviour from FlutterActivity.
 */
package com.melleria.habit

import io.flutter.embedding.android.FlutterActivity

class MainActivity : FlutterActivity()
