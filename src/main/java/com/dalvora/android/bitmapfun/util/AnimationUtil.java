/*
 * Holds one pair of enter and exit animation resource ids in static fields; setLayout sets both at
 * once and clear resets both to zero.
 */
package com.dalvora.android.bitmapfun.util;

public class AnimationUtil {
	/**
	 * 进入动画
	 */
	public static int ANIM_IN = 0;
	/**
	 * 退出动画
	 */
	public static int ANIM_OUT = 0;
	public static void setLayout(int In, int Out) {
		ANIM_IN = In;
		ANIM_OUT = Out;
	}
	public static void clear(){
		ANIM_IN = 0;
		ANIM_OUT = 0;
	}
}
