package com.nordenex.base.model.response;

/**
 * 接口返回数据的基类
 */
public class BaseResponse {
}
