/*
 * Callback interface that receives an AjaxStatus through callBack.
 */
package net.tsz.afinal.ajax;

public interface AjaxCallBack {
	public void callBack(AjaxStatus status);
}
