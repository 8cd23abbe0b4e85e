/*
 * Application base for plugin builds that adds a static plugin instance, a transmit server and a
 * network content provider. The provider and the server come from the abstract getNetWorkProvider
 * and getServerBase on first use and are then kept. Each file operation returns null or false on a
 * null argument, then calls initTable on the provider before delegating. The sync table and
 * account lookups delegate without initTable.
 */
package obbetra.filexpertcore;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.io.InputStream;

import obbetra.filexpertcore.database.DatabaseTable;
import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.transmitserver.TransmitServerBase;

/**
 * 插件工程中继承该类
 */
public abstract class PluginApplicationBase extends FeApplicationBase{

	protected TransmitServerBase serverBase;
	private static PluginApplicationBase applicationBase;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Assigned after super.onCreate, so on first creation code running inside
		// FeApplicationBase.onCreate sees getPluginAppBase return null.
		applicationBase = this;
	}

    /**
     * 启动 TransmitServer 来处理连接
     */
	public void startTransmitServer(){
		if(serverBase == null){
			serverBase = getServerBase();
		}
		// start(false) runs on every call, on the same server object once it has been created.
		serverBase.start(false);
	}

    /**
     * 退出已启动的TransmitServer
     */
	public void closeTransmitServer(){
		if(serverBase != null){
			// Does nothing if the server was never created; the object is kept, so a later start
			// reuses it.
			serverBase.notifyStop();
		}
	}

	/**
	 * Empty here; a subclass may override it.
	 */
	public void closeAfterComplete(String path){

	}


	/*
    文件相关操作
 */
	protected NetWorkContentProviderBase provider;

    protected abstract NetWorkContentProviderBase getNetWorkProvider();
    protected abstract TransmitServerBase getServerBase();

    public InputStream getFileInputStream(String uriPath) {
        if (uriPath == null) {
            return null;
        }
        if(provider == null){
            provider = getNetWorkProvider();
        }
        // initTable runs before every delegated operation, not only the first.
        provider.initTable();
        return provider.getInputStream(uriPath);
    }

    /**
     * 将文件上传到云端
     * @param uriPath 要上传到的位置
     */
    public boolean uploadFile(String uriPath, InputStream is, long fileLength, int progressTaskId) {
        if(uriPath == null) {
            // Both uploadFile overloads return false for a null target without creating or
            // touching the provider.
            return false;
        }
        if(provider == null){
            provider = getNetWorkProvider();
        }
        provider.initTable();
        return provider.uploadFile(uriPath, is, fileLength, progressTaskId);
    }

	// 获取文件信息
    public Bundle getFileInfo(String uriPath) {
        if (uriPath == null) {
            return null;
        }
        if (provider == null) {
            provider = getNetWorkProvider();
        }
        provider.initTable();
        return provider.getFileInfo(uriPath);
    }

    public static PluginApplicationBase getPluginAppBase(){
    	return applicationBase;
    }

	public ArrayMap<String, NetWorkFile> getFiles(Uri uri, Uri netRoot){
		if(uri == null){
			return null;
		}
		if(provider == null){
			provider = getNetWorkProvider();
		}
		provider.initTable();
		return provider.getFiles(uri, netRoot);
	}
	/**
	 * 根据Uri返回对应的文件的NetWorkFile表示
	 */
	public NetWorkFile getFile(Uri uri){
		if(uri == null){
			return null;
		}
		if(provider == null){
			provider = getNetWorkProvider();
		}
		provider.initTable();
		return provider.getFile(uri);
	}
	/**
	 * 从本地上传文件到插件
	 * @param toPath 要上传到的位置
	 * @param fileLength 文件大小
	 */
	public boolean uploadFile(String toPath,Uri fromPath,long fileLength){
		if(toPath ==null || fromPath == null){
			return false;
		}
		if(provider == null){
			provider = getNetWorkProvider();
		}
		provider.initTable();
		return provider.uploadFile(toPath, fromPath, fileLength);
	}

	/**
	 * 将远端文件下载到本地文件中
	 */
    public boolean downloadFile(Uri fromPath,String toPath,long fileLength){
        if(fromPath==null||toPath==null){
            return false;
        }
        if(provider == null){
            provider = getNetWorkProvider();
        }
        provider.initTable();
        return provider.downloadFile(fromPath,toPath,fileLength);
    }
	/**
	 * 在指定的uri远端创建文件夹
	 */
	public boolean MakeDirInNet(Uri uri){
		if(uri == null){
			return false;
		}
		boolean ret = false;
		if(provider == null){
			provider = getNetWorkProvider();
		}
		provider.initTable();
		String path = uri.toString();
		Uri parentUri = Uri.parse(path.substring(0, path.lastIndexOf("/")));
		String name = path.substring(path.lastIndexOf("/")+1);
		// The provider reports an int, and only 1 counts as success.
		if(provider.makeDir(parentUri, name) == 1) ret = true;
		return ret;
	}
	/**
	 * 删除文件或目录
	 */
	public boolean deleteFiles(Uri uri){
		if(uri == null){
			return false;
		}
		boolean ret = false;
		if(provider == null){
			provider = getNetWorkProvider();
		}
		provider.initTable();
		// Same rule: only a result of 1 means the delete succeeded.
		if(provider.deleteFiles(uri) ==1) ret = true;
		return ret;
	}

	/**
	 * 重命名文件或目录
	 */
	public boolean rename(Uri oldUri,Uri newUri){
		if(oldUri ==null || newUri == null){
			return false;
		}
		if(provider == null){
			provider = getNetWorkProvider();
		}
		provider.initTable();
		return provider.rename(oldUri, newUri);
	}
	/**
	 * 获得同步表
	 */
	public DatabaseTable getSyncTable(){
		if(provider == null){
			provider = getNetWorkProvider();
		}
		// There is no initTable call here, unlike the file operations.
		return provider.getSyncTable();
	}
	/**
	 * 获得同步历史记录表
	 */
	public DatabaseTable getSyncHistoryTable(){
		if(provider == null){
			provider = getNetWorkProvider();
		}
		return provider.getSyncHistoryTable();
	}
	/**
	 * 获得同步历史记录的Uri
	 */
	public Uri getSyncHistoryUri(){
		// Returns null unless a subclass overrides it.
		return null;
	}

	/**
	 * 指定Uri对应的帐号id
	 */
	public int getAccountId(Uri uri){
		if(provider == null){
			provider = getNetWorkProvider();
		}
		return provider.getAccountId(uri);
	}
    public void saveAccountInfo(int accountId) {
    }
}
