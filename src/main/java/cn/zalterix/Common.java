/*
 * Holds app-wide constants: folder paths under external storage, HTTP endpoints and a release-note
 * string. The static initializer runs once, when the class is first loaded, and creates the base,
 * download and image folders if they are missing. The thumbnail and crash paths are only string
 * constants; this block does not create those folders.
 */
package cn.zalterix;

import android.os.Environment;

import java.io.File;

public class Common {

    //CHE_PATH  
    public static final String CHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/80che";
  	/**
  	 * The thumbnail path below is nested inside this image folder.
  	 */
  	public static final String CHE_PATH_IMAGE = CHE_PATH+"/image";
  	public static final String CHE_PATH_THUMBNAIL = CHE_PATH+"/image/thumbnail";
  	/**
  	 * The folder for downloaded APK files, under the base folder.
  	 */
  	public static final String CHE_PATH_APK = CHE_PATH+"/download";
  	//异常日志路径
  	public static final String CHE_PATH_CRASH = CHE_PATH+"/crash/";
  	
    static {

    	{
    		//创建CHE文件夹
    		File file = new File(CHE_PATH);
    		// mkdirs also creates missing parent folders, so each folder would still be made if
    		// the ones before it were skipped.
    		if (!file.exists()) {
    			file.mkdirs();
    		}

    		//创建download文件夹
    		File fileapk = new File(CHE_PATH_APK);
    		if (!fileapk.exists()) {
    			fileapk.mkdirs();
    		}

    		//创建image文件夹
    		File fileimage = new File(CHE_PATH_IMAGE);
    		if (!fileimage.exists()) {
    			fileimage.mkdirs();
    		}
    	}
    }
    
    
  	//APIURL
  	public static final String APIURLACCI = "http://203.0.113.8:8082/ServletInterface/servletAcci";
  	/**
  	 * These servlet endpoints share one host and port and differ only in the servlet name.
  	 * AcciFourActivity posts photo uploads to APIURLCAR and license lookups to APIURLLOGIN.
  	 */
  	public static final String APIURLLOGIN = "http://203.0.113.8:8082/ServletInterface/servletLogin";
  	public static final String APIURLER = "http://203.0.113.8:8082/ServletInterface/servletEr";
    public static final String APIURLCAR = "http://203.0.113.8:8082/ServletInterface/servletCar";

    //需要更新的内容
  	public static String UPDATEMSG = "1.事故处理界面优化";



    /**
     * A second group of endpoints under a different base than the servlet URLs above.
     */
    public static final String HTTPURL_USERS = "http://mh.carportal.example/appapi/users";
    public static final String HTTPURL_NEWS = "http://mh.carportal.example/appapi/news";
    public static final String HTTPURL_MISC = "http://mh.carportal.example/appapi/misc";

}
