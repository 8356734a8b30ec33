package com.hx.wwy.listener;

import com.hx.parenting.listener.RequestListener;

/**
 * 请求结束的回调，与RequestListener同一组方法
 */
public interface RequestCallback extends RequestListener {
}
