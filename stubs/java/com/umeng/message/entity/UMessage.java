// Stand-in for the Umeng push SDK's UMessage: one push message handed to UmengMessageHandler. The
// app does not read any of its fields.
package com.umeng.message.entity;

public class UMessage {
}
