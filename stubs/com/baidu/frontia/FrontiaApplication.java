/*
 * Stand-in for the Baidu Frontia SDK's FrontiaApplication (not served by any registry):
 * a plain android.app.Application that the app's ApplicationEx extends.
 */
package com.baidu.frontia;

import android.app.Application;

/**
 * Only bind answers are passed on; the SDK also delivers messages.
 */
public class FrontiaApplication extends Application {
}
