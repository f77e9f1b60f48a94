/*
 * Wraps the cloud storage HTTP calls. Each request method asks the JalnorioYunApi object for a
 * request, runs it on a fresh client from getClient and checks the status code. It then turns JSON
 * replies into NetFileItem objects or returns raw strings. An unaccepted status becomes a
 * RuntimeException carrying the code, and exceptions inside the request methods leave through
 * sneakyThrow unchanged. Listing methods clear and refill a list the caller passes in, and
 * getDownResponse works out from local files where a download resumes.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import android.content.Context;
import android.os.RecoverySystem;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.application.CrashApplication;
import org.teldanix.bean.NetFileItem;
import org.teldanix.ui.activity.GloableParameters;

public class NetFile {
	/**
	 * Turns one JSON entry into a NetFileItem and adds it to plist. An entry is deleted when
	 * nodetype is DELETEDFILE or DELETEDDIR in any case. It is a directory when nodetype contains
	 * upper-case DIR, so DELETEDDIR is both. With pIsOnlyDeleted, every directory, deleted or not,
	 * and every deleted file is kept. Otherwise each directory is inserted at index 0 and each
	 * file appended, so contents [f1, d1, d2] give [d2, d1, f1].
	 */
	private void addItem(List<NetFileItem> plist,
			JSONObject item_json, boolean pIsOnlyDeleted)
			throws JSONException
	{
		NetFileItem item = new NetFileItem();
		
		String nodetype = item_json.getString("nodetype");
		
		if (nodetype.equalsIgnoreCase("DELETEDFILE") || nodetype.equalsIgnoreCase("DELETEDDIR"))
			item.deleted = true;
		else
			item.deleted = false;
		
		item.path = item_json.getString("path");
		
		if (nodetype.contains("DIR"))
			item.isDir = true;
		else
			item.isDir = false;
			
		if(item_json.has("modified") == true)
		{
			item.modify = item_json.getLong("modified");
		}
		else
		{
			item.modify = 0;
		}
		
		// size is set only when present; otherwise the item keeps whatever NetFileItem starts
		// with.
		if(item_json.has("size") == true)
		{
			item.size = item_json.getLong("size");
		}
		
		// rev is required: a missing rev raises JSONException, which the caller's catch rethrows.
		item.rev = item_json.getString("rev");
	
		
		if (pIsOnlyDeleted)
		{
			if (item.isDir || !item.isDir && item.deleted)
				plist.add(item);
		} else
		{
			if (item.isDir)
				plist.add(0, item);
			else
				plist.add(item);
		}
	}
	private JalnorioYunApi api;

	private Context context;

	public NetFile(JalnorioYunApi pApi, Context pContext)
	{
		api = pApi;
		context = pContext;
	}

	/**
	 * On status 200, returns an item built from pPath alone, with an empty rev and modify 0,
	 * without reading the reply body.
	 */
	public NetFileItem createFolder(String pPath)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.create_folder(pPath));
			int StatusCode = response.getStatusLine().getStatusCode();

			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
			
			NetFileItem item = new NetFileItem();
			
			item.deleted = false;
			item.path = pPath;
			item.isDir = true;
			item.rev = "";
			item.modify = 0;
			
			return item;
		} catch (Exception e)
		{
			// The catch also receives the RuntimeException thrown above for a bad status and
			// passes it on as it is. Writing throw before sneakyThrow lets the compiler accept the
			// block's end, though the call never returns.
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Deletes names under path and, on 200, consumes the reply body.
	 */
	public void deleteFile(String path, String[] names)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.delete(path, names));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
			
			response.getEntity().consumeContent();
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Same flow as deleteFile but with the api's purge request; the body is not read.
	 */
	public void deleteForever(String path, String[] names)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.purge(path, names));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	public JalnorioYunApi getApi()
	{
		return this.api;
	}

	/**
	 * Reads the metadata of backup/backup.vcf and returns an item only for status 200 with
	 * nodetype file in any case. A 200 with another nodetype, or a 401, gives null; any other
	 * status throws. Here modified, path, rev and size are all required.
	 */
	public NetFileItem getBack()
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api
					.metadata("backup/backup.vcf"));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200)
			{
				String Json_str = EntityUtils.toString(response.getEntity());
				JSONObject item_json;
				item_json = new JSONObject(Json_str);
				
				String nodetype = item_json.getString("nodetype"); 
				if(nodetype.equalsIgnoreCase("file") == true){
					NetFileItem item = new NetFileItem();
					item.deleted = false;
					item.isDir = false;
					item.modify = item_json.getLong("modified");
					item.path = item_json.getString("path");
					item.rev = item_json.getString("rev");
					item.size = item_json.getLong("size");
					return item;
				}
			} else if (StatusCode != 401)
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
			return null;
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * A new DefaultHttpClient is made per call, with connect and socket timeouts of 20000 ms. A
	 * stalled server therefore surfaces as ConnectTimeoutException or SocketTimeoutException after
	 * 20 s.
	 */
	public HttpClient getClient()
	{
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter("http.connection.timeout", 20000);
		client.getParams().setParameter("http.socket.timeout", 20000);
		return client;
	}

	/**
	 * Fills pFileList from the api's metadata request, with true as its second argument. The list
	 * is cleared only after a 200 reply is read, so on a bad status it keeps its old contents. A
	 * directory reply sends each contents entry through addItem in deleted-only mode; a
	 * single-node reply goes through addItem itself.
	 */
	public void getDeletedFileList(List<NetFileItem> pFileList, String path)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.metadata(path, true));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200)
			{
				String s = EntityUtils.toString(response.getEntity());

				pFileList.clear();
				JSONObject json;
				boolean isDir;
				json = new JSONObject(s);
				isDir = json.getString("is_dir").equalsIgnoreCase("True");

				if (isDir)
				{
					JSONArray array;
					array = json.getJSONArray("contents");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject item = array.getJSONObject(i);
						
						addItem(pFileList, item, true);
					}
				} else
					addItem(pFileList, json, true);
			} else
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Keeps only live directories: entries whose nodetype is neither DELETEDFILE nor DELETEDDIR
	 * and contains upper-case DIR, appended in server order. When path is not a directory, the
	 * list ends up empty.
	 */
	public void getDirList(List<NetFileItem> DirList, String path)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.metadata(path));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200)
			{
				String s = EntityUtils.toString(response.getEntity());

				DirList.clear();
				JSONObject json;
				boolean isDir;
				json = new JSONObject(s);
				isDir = json.getString("is_dir").equalsIgnoreCase("True");

				if (isDir)
				{
					JSONArray array;
					array = json.getJSONArray("contents");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject item_json = array.getJSONObject(i);
						
						String nodetype = item_json.getString("nodetype"); 
						if(!nodetype.equalsIgnoreCase("DELETEDFILE") && !nodetype.equalsIgnoreCase("DELETEDDIR") ){
							if(nodetype.contains("DIR")){
								NetFileItem item = new NetFileItem();
								item.deleted = false;
								item.path = item_json.getString("path");
							
								item.isDir = true;
							
								if(item_json.has("modified") == true){
									item.modify = item_json.getLong("modified");}
								else{
									item.modify = 0;
								}
								if(item_json.has("size") == true){
									item.size =  item_json.getLong("size");
								}
								item.rev = item_json.getString("rev");
								DirList.add(item);
							}	
						}
					}
				}
			} else
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Returns the download response unread, so the caller owns the body. The resume point comes
	 * from a local file under download/ plus login.site[0].JGID and login.id, named after the last
	 * path segment. It is the finished file's length if that file exists, else the length of the
	 * same name plus .td, else 0.
	 */
	public HttpResponse getDownResponse(NetFileItem item)
	{
		long fileStart = 0;

		String filedownpath;
		String savepath;

		savepath = CrashApplication.path
				+ "download/"
				+ GloableParameters.login.site[0].JGID
				+ "/" + GloableParameters.login.id + "/";

		filedownpath = savepath + new File(item.path).getName();

		File filepath = new File(filedownpath);

		// For example, an item of 1000 bytes with a 400-byte .td file calls download with 400 and
		// 1000.
		if (filepath.exists() && filepath.isFile())
		{
			// 文件已存在就从已有长度继续下载
			fileStart = filepath.length();
		} else
		{
			// 否则检查 .td 临时文件的长度
			filepath = new File(filepath.getAbsolutePath() + ".td");
			if (filepath.exists() && filepath.isFile())
			{
				fileStart = filepath.length();
			} else
			{
				fileStart = 0;
			}
		}

		// A local length at or past item.size leaves nothing to fetch. The last file checked,
		// which is the full file if present and otherwise the .td name, is deleted, and the
		// download restarts at 0.
		if (fileStart >= item.size)
		{
			// 下载过的文件包含文件的全部内容。
			filepath.delete();
			fileStart = 0;
		}

		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.download(item.path,
					fileStart, item.size));
			return response;
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * On 200, clears plist and sends each contents entry through addItem in normal mode, so
	 * directories come first; a non-directory reply yields that one node. Any other status throws
	 * and leaves plist untouched.
	 */
	public void getFileList(List<NetFileItem> plist, String path)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.metadata(path));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200)
			{
				String s = EntityUtils.toString(response.getEntity());

				plist.clear();
				JSONObject json;
				boolean isDir;
				json = new JSONObject(s);
				isDir = json.getString("is_dir").equalsIgnoreCase("True");

				if (isDir)
				{
					JSONArray array;
					array = json.getJSONArray("contents");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject item_json = array.getJSONObject(i);
						
						addItem(plist, item_json, false);
					}
				} else
					addItem(plist, json, false);
			} else
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Returns true and stores the token on 200, false on 401, and throws on any other status; a
	 * network timeout comes out as it is.
	 */
	public boolean getToken() throws ConnectTimeoutException, SocketTimeoutException
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.authorize());
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200)
			{
				String Json_str = EntityUtils.toString(response.getEntity());
				JSONObject jsonobj;
				String token;
				jsonobj = new JSONObject(Json_str);
				token = jsonobj.getString("token");
				// The token is kept on the shared api object that builds every request in this
				// class.
				api.settoken(token);
				return true;
			} else if (StatusCode == 401)
			{
				// 未授权时返回 false
			} else
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
			return false;
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Returns the user-info body as a raw string on 200; any other status, 401 included, throws.
	 */
	public String getUsrInfo() throws ConnectTimeoutException, SocketTimeoutException
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.userinfo());
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200)
			{
				return EntityUtils.toString(response.getEntity());
			} else
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Moves names from src into dest in one request; only 200 counts as success.
	 */
	public void moveFile(String src, String[] names, String dest)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.move(src, names, dest));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Same as moveFile but uses the api's copy request.
	 */
	public void pasteFile(String src, String[] names, String dest)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.copy(src, names, dest));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Sends the current path and newPath; selectItem.path itself is not updated.
	 */
	public void renameFile(NetFileItem selectItem, String newPath)
	{
		try
		{
			String path = selectItem.path;
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.rename(path, newPath));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Restores names under path; any status but 200 throws.
	 */
	public void restore(String path, String[] names)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.restore(path, names));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Brings path back to revision rev; only 200 counts as success.
	 */
	public void restorewithrev(String path, String rev)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.restorewithrev(path, rev));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Reads a top-level JSON array of revisions into a new list in server order, skipping
	 * DELETEDFILE and DELETEDDIR entries.
	 */
	public ArrayList<NetFileItem> revisions(String path)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.revisions(path));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode == 200)
			{
				String Json_str = EntityUtils.toString(response.getEntity());
				ArrayList<NetFileItem> items = new ArrayList<NetFileItem>();

				JSONArray json_array = new JSONArray(Json_str);
				for (int i = 0; i < json_array.length(); i++)
				{
					JSONObject item_json = json_array.getJSONObject(i);
					String nodetype = item_json.getString("nodetype");
						
						if(!nodetype.equalsIgnoreCase("DELETEDFILE") && !nodetype.equalsIgnoreCase("DELETEDDIR") ){
							NetFileItem item = new NetFileItem();
							item.path = item_json.getString("path");
							
							// Here a directory is a nodetype equal to dir in any case, unlike
							// addItem's test for upper-case DIR.
							if(nodetype.equalsIgnoreCase("dir")){
								item.isDir = true;
							}else{
								item.isDir = false;
							}
							
							item.rev = item_json.getString("rev");
							
							if(item_json.has("modified") == true){
								item.modify = item_json.getLong("modified");
							}else{
								item.modify = 0;
							}
							
							if(item_json.has("size") == true){
								item.size =  item_json.getLong("size");
							}
							
							items.add(item);
						}
				}
				return items;
			} else
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Splits filePath at its last slash into a directory and one name; for example, a/b/c.txt
	 * gives dir a/b and name c.txt. A path without a slash uses dir / and the whole string as the
	 * name. Returns the reply body on 200.
	 */
	public String shares_copy(String sharePath, String filePath, String target)
	{
		try
		{
			HttpClient client = getClient();
			String dir,name;
			if (filePath.contains("/"))
			{
				int pos = filePath.lastIndexOf("/");
				dir = filePath.substring(0, pos);
				name = filePath.substring(pos + 1);
			} else
			{
				dir = "/";
				name = filePath;
			}
			String[] names = new String[1];
			names[0] = name;
			HttpResponse response = client.execute(api.shares_copy
					(sharePath, dir, names, target));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			} else
			{
				return EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Creates a share for pFilePath with the given permissions and returns the raw reply body on
	 * 200.
	 */
	public String shares_create(String pFilePath, String[] pPermissions)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.shares_create
					(pFilePath, pPermissions));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
				throw new RuntimeException("服务器错误" + StatusCode);
			else
			{
				return EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Deletes all listed shares in one request; the body is not read.
	 */
	public void shares_delete(String[] pShares)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.shares_delete(pShares));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Returns only the uid field of the share's JSON; a missing uid raises JSONException, which is
	 * rethrown.
	 */
	public String shares_info(String shareId)
	{
		try
		{
			HttpClient client = getClient();
			HttpResponse response = client.execute(api.shares_info(shareId));
			int StatusCode = response.getStatusLine().getStatusCode();
			if (StatusCode != 200)
			{
				throw new RuntimeException("服务器错误" + StatusCode);
			}

			String Json_str = EntityUtils.toString(response.getEntity());
			JSONObject jsonobj;
			String uid;
			jsonobj = new JSONObject(Json_str);
			uid = jsonobj.getString("uid");
			return uid;
		} catch (Exception e)
		{
			throw NetFile.<RuntimeException>sneakyThrow(e);
		}
	}

	public Object[] upload(String pPath, byte[] key, File pLocalFile,
			RecoverySystem.ProgressListener pListener) {
		return null;
	}

	// 将受检异常原样抛出，无需在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
