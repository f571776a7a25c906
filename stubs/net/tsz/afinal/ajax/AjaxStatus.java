/*
 * Stand-in for afinal's ajax AjaxStatus (not served by any registry): the type that the app's
 * AjaxCallBack.callBack takes; nothing in the app builds or reads one.
 */
package net.tsz.afinal.ajax;

public class AjaxStatus {
}
