// Stand-in for Umeng push's UMessage: a push message (none arrive here).
package com.umeng.message.entity;

public class UMessage {
}
