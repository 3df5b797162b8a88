/*
 * Holds app-wide settings as statics: the version, the database file and its version, the cache
 * folder, server and upload addresses, runtime flags, the ids that tag each request and its reply,
 * and one image-loading setup. An int id goes out with a request and comes back as Message.what,
 * so each id must stay unique and must differ from 1, which SettingFragment uses for any failed
 * request. IsOffLine, TestMode, WeiXinAppID and Url are not final and can be changed at runtime;
 * the rest are fixed at class load.
 */
package com.quameto.local;

import android.graphics.Bitmap;

import com.welretia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * OPTIONS is built once. It shows a stub while loading and on failure, uses another drawable for
 * an empty address, caches in memory and on disc, decodes as RGB_565 and waits 100 ms before each
 * load. IMAGELOADER is the library's single instance, which the library requires to be initialised
 * with a configuration before displayImage works.
 */
public class Constant {
	/*
	 * 版本号
	 */
	public static final String ConstSoftVersion = "1.0.27";
	/*
	 *  数据库文件名称
	 */
	public static final String ConstDataBaseFile = "FangXinYun.db";
	/**
	 * 	数据库版本号 
	 */
	public static final String ConstDataBaseVersion = "001.001";
	/**
	 *  缓存路径
	 */
	public static final String ConstFolderPath = "FangXinYun";
	/*
	 * 上传文件地址
	 */
	public static final String UpLoadFiles = "http://api.freight.example/app/Weixin/Api/loadfile";
	/*
	 * 下载地址
	 */
	public static final String UrlDownLoadAPK =  "http://203.0.113.75:83" ; //网址
	
	
	/*
	 * 是否离线使用
	 */
	
	public static boolean IsOffLine = false;
	/*
	 * 是否测试模式
	 */
	public static boolean TestMode = true;
	/**
	 * 微信APPID
	 */
	public static String WeiXinAppID ="YOUR_WEIXIN_APP_ID";
	/*
	 * 从货源搜索获得数据 
	 */
	public static final int ReturnCodeHuoYuanSearch = 101;
	/*
	 * 从我的接单获得数据 
	 */
	public static final int ReturnCodeMyJiedan = 102;
	/*
	 * 从我的报价获得数据 
	 */
	public static final int ReturnCodeMyJiedanBaojia = 103;
	/*
	 *  历史接单 
	 */
	public static final int ReturnCodeLishiJiedan=104;
	/*
	 * 货源详情数据
	 */
	public static final int ReturnCodeHuoYuanDetail=201;
	/*
	 * 返回我的接单详情
	 */
	public static final int ReturnCodeMyJiedanDetail=202;
	/*
	 * 返回我的报价详情
	 */
	public static final int ReturnCodeMyJiedanBaojiaDetail=203;
	/*
	 * 返回历史接单详情
	 */
	public static final int ReturnCodeMyLishiJiedanDetail=204;
	/**
	 * 获取个人主页信息
	 */
	public static final int ReturnCodeGetPersonalInfo=205;
	/**
	 * 获取司机信息
	 */
	public static final int ReturnCodeGetDriverInfo=206;
	/**
	 * 获取司机所有信息
	 */
	public static final int ReturnCodeGetDriverAllInfo=207;
	/**
	 * 获取轮播图片
	 */
	public static final int ReturnCodeGetLunboPicture=208;
	/**
	 * 获取服务器上的信息数据
	 */
	public static final int ReturnCodeGetServrData=209;
	/**
	 * 获取常用路线列表
	 */
	public static final int ReturnCodeGetCommonRouteList=210;
	/**
	 * 抢单 
	 */
	public static final int ReturnCodeHuoYuanQiangdan=301;
	/**
	 * 接单界面接单
	 */
	public static final int ReturnCodeJiedanJiean=302;
	/**
	 * 删除接单
	 */
	public static final int ReturnCodeDeleteJiedan=303;
	/**
	 * 图文上报
	 */
	public static final int ReturnCodeTuwenShangbao=304;
	/**
	 * 保存司机信息
	 */
	public static final int  ReturnCodeSaveDriverInfo=306;
	/**
	 *司机设置信息
	 */
	public static final int  ReturnCodeSettingDriverInfo=305;
	/**
	 * 上传司机位置
	 */
	public static final int ReturnCodeUploadLocation=307;
	/**
	 * 意见反馈
	 */
	public static final int ReturnCodeYijianFankui=308;
	/**
	 * 回报
	 */
	public static final int  ReturnCodeHuibao=309;
	/**
	 * 上传司机信息图片
	 */
	public static final int  ReturnCodeShangChuanPicture=310;
	/**
	 * 添加常用路线
	 */
	public static final int ReturnCodeAddCommonRoute=312;
	/**
	 * 删除常用路线
	 */
	public static final int ReturnCodeDeleteCommonRoute=313;
	
	/*
	 * 离线地址
	 */
	public static final String UrlLocal =  "http://api.freight.example/app/Weixin/Api/loadbefore" ;  //测试地址
	
	
	//上线地址 
	public static final String UrlServer =  "http://api.freight.example/app/Weixin/Api/loadbefore"; 
	/*
	 * 请求地址
	 */
	public  static  String Url=UrlLocal;
	/*
	 * 默认配置显示参数 
	 */
	public static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder() 
    .showStubImage(R.drawable.pictures_no)          //设置图片下载期间显示的图片  
    .showImageForEmptyUri(R.drawable.ic_empty)  //设置图片Uri为空或是错误的时候显示的图片  
    .showImageOnFail(R.drawable.pictures_no)       //设置图片加载或解码过程中发生错误显示的图片      
    .cacheInMemory(true)                        //设置下载的图片是否缓存在内存中  
    .cacheOnDisc(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .delayBeforeLoading(100) //加载图片前的等待时间
    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
    .build(); 
	/*
	 * 图片加载
	 */
	public static final ImageLoader IMAGELOADER = ImageLoader.getInstance();
	
}
