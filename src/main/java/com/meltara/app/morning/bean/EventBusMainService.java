package com.meltara.app.morning.bean;

/**
 * EventBus数据传输: 用于通知启动服务
 *
 */
public class EventBusMainService {

}
