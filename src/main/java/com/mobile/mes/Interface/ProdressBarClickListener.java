/*
 * Callbacks for the two buttons of a progress-bar view: the back/download button and the cancel
 * button.
 */
package com.mobile.mes.Interface;

/**
 * 描述:进度条按钮的回调接口
 * 
 */
public interface ProdressBarClickListener{
public void OnBackDownloadClick();
public void OnCancelClick();
}
