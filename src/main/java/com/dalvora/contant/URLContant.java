/*
 * Holds endpoint URLs as string constants built on one HOST base. Many end with a query key and
 * '=', so callers append the value directly; for example URL_未视首页 + 2 gives HOST +
 * "/index?page=2". The others are bare paths used as they are.
 */
package com.dalvora.contant;

public class URLContant {
	/**
	 * Each constant is a compile-time concatenation with HOST, so Java inlines the values into
	 * calling classes, and a HOST change takes effect only after those classes are recompiled.
	 */
	public static final String HOST= "https://api.example/app/v2.0.0";
	/**
	 * 未视首页
	 */
	public static final String URL_未视首页 = HOST + "/index?page=";
    /**
     * 预览标签
     */
    public static final String URL_预览标签 = HOST + "/preview/tag?tag_name=";
    /**
     * 获取影片详情
     */
    public static final String URL_获取影片详情 = HOST + "/film/describe?film_id=";
	/**
	 * 搜索
	 */
	public static final String URL_搜索 = HOST + "/search?page=";
	/**
	 * 获取视频
	 */
	public static final String URL_获取视频 = HOST + "/get/videos?page=";
	/**
	 * 视界列表
	 */
	public static final String URL_视界列表 = HOST + "/special/list?order=";
	/**
	 * 专题图片
	 */
	public static final String URL_专题图片 = HOST + "/special/image?page=";
	/**
	 * 所有分类
	 */
	public static final String URL_所有分类 = HOST + "/get/categorys";
	/**
	 * Ends in "page=", so the page number is appended directly.
	 */
	public static final String URL_分类图片 = HOST + "/category/image?page=";
	public static final String URL_标签图片 = HOST + "/tag/images?page=";
	/**
	 * 用户相关接口
	 */
	/**
	 * 所有评论
	 */
	public static final String URL_所有评论 = HOST + "/get/comments?page=";
	/**
	 * 我的收藏
	 */
	public static final String URL_收藏 = HOST + "/collect?page=";
	/**
	 * 详情界面
	 */
	public static final String URL_详情 = HOST + "/detail";
	/**
	 * 猜你喜欢
	 */
	public static final String URL_猜你喜欢 = HOST + "/guess/like?film_id=";
	/**
	 * 获取评论列表
	 */
	public static final String URL_获取评论 = HOST+"/get/comments?page=";
	/**
	 * 赞or取消赞
	 */
	public static final String URL_赞or取消赞 = HOST + "/obj/praise";
	/**
	 * 发表评论
	 */
	public static final String URL_发表评论 = HOST + "/obj/comment";
	/***
	 * 个人相关接口
	 **/
	/**
	 * 盯标签
	 */
	public static final String URL_盯标签 = HOST + "/tag/collect";
	/**
	 * 我的收藏or取消收藏
	 */
	public static final String URL_收藏or取消收藏 = HOST + "/obj/collect";
	/**
	 * 我的喜欢
	 */
	public static final String URL_我喜欢的 = HOST + "/my/like?page=";
	/**
	 * 我盯的
	 */
	public static final String URL_我盯的 = HOST + "/tag/collects?page=";

	/**
	 **登录注册接口
	 */
	public static final String URL_手机注册 = HOST + "/signup";
	/**
	 * Like the signup URL above, this is a bare path with no query suffix.
	 */
	public static final String URL_手机登录 = HOST + "/login";
	public static final String URL_找回密码 = HOST + "/forgot/password";
	/**
	 * Ends in "phone=", so the phone number string is appended directly.
	 */
	public static final String URL_获取验证码 = HOST + "/get/ver/code?phone=";
	public static final String URL_绑定手机号 = HOST + "/phone/bind";
	public static final String URL_修改昵称 = HOST + "/nickname/edit";
	public static final String URL_修改头像 = HOST + "/avatar/edit";
	public static final String URL_第三方登录 = HOST + "/open/login";
	public static final String URL_解除绑定 = HOST + "/open/unbind";
	public static final String URL_用户协议 = HOST + "/user/protocol";
	public static final String URL_第三方登出 = HOST + "/logout";
	/**
	 * The bare feedback path, unlike URL_反馈 below, which adds a phone query key to the same path.
	 */
	public static final String URL_意见反馈 = HOST +"/feedback";
	/**
	 * Same path as URL_意见反馈 but ending in "phone=", so the phone value follows directly.
	 */
	public static final String URL_反馈 = HOST +"/feedback?phone=";
	/**
	 * 关于未视
	 */
	public static final String URL_关于未视 = HOST + "/function/introduce";
	/**
	 * A bare path with no query suffix.
	 */
	public static final String URL_同步数据 = HOST + "/syn/history/data";
	
	
}
